/*
 * Turns epoch times in seconds, kept as int, into formatted date strings and back. It also builds
 * ID strings from a prefix, random digits and the current second, and maps between 1-based month
 * numbers and a fixed list of twelve upper-case month names. Every formatter multiplies seconds by
 * 1000L to get the millisecond Date that android.text.format.DateFormat formats in the device's
 * default time zone, and the no-argument overloads first read the current time. Parsing goes back
 * through strToInt, which strips non-digits and falls back to 0, and through GregorianCalendar or
 * SimpleDateFormat for local midnights. The class holds no state, and every month list and Random
 * is built fresh per call.
 */
package com.norritec.myutils;

import android.text.format.DateFormat;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class TimeFunc {
    /**
     * Returns the prefix, then getRandomNumber(7) in decimal, then the current epoch second. The
     * random part has up to seven digits, fewer when parsing drops leading zeros.
     */
    public static String generateId(String pr){
        Time now=new Time();
        now.setToNow();
        return pr+String.valueOf(getRandomNumber(7))+getTimestampStr();
    }
    /**
     * Same layout as generateId: prefix, random number, then current epoch second, with no
     * separators, so the pieces cannot be split apart reliably afterwards.
     */
    public static String generateUxid(String pr){
        return pr+String.valueOf(getRandomNumber(7))+getTimestampStr();
    }
    public static String generateCode(String pr){
        return pr+String.valueOf(getRandomNumber(7))+getTimestampStr();
    }
    /**
     * Prefix followed by the current local time as fourteen digits, year through seconds, with a
     * 24-hour hour; two calls in the same second give the same result.
     */
    public static String generateNumber(String prefix){
        long timestamp=getTimestamp()* 1000L;
        String date= DateFormat.format("yyyyMMddkkmmss",new Date(timestamp)).toString();
        return prefix+date;
    }
    /**
     * Six random upper-case letters or digits, then a random number of up to seven digits, then
     * the current epoch second.
     */
    public static String generateToken(){
        int random=getRandomNumber(7);
        String str=getRandomStringUpper(6);
        return  str+String.valueOf(random)+TimeFunc.getTimestampStr();
    }

    public static String getDateTime(){
        long date;
        // Multiplying by the long 1000L widens before the product, so seconds above 2,147,483 do
        // not overflow int; e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
        date=getTimestamp()* 1000L;
        return DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date(date)).toString();
    }
    /**
     * Slash-separated date with hour and minute but no seconds, for a caller-supplied epoch
     * second.
     */
    public static String getDateTime(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("yyyy/MM/dd kk:mm",new Date(date)).toString();
    }
    public static String getDate(){
        long date;
        date=getTimestamp()* 1000L;
        return DateFormat.format("yyyy/MM/dd",new Date(date)).toString();
    }
    public static String getDate(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("yyyy/MM/dd",new Date(date)).toString();
    }
    /**
     * Underscore-separated year, month and day for a given epoch second.
     */
    public static String getDate2(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("yyyy_MM_dd",new Date(date)).toString();
    }

    public static String getDate2(){
        long date;
        date=getTimestamp()* 1000L;
        return DateFormat.format("yyyy_MM_dd",new Date(date)).toString();
    }

    public static String getSimpleDate(){
        long date;
        date=getTimestamp()* 1000L;
        return DateFormat.format("yy/MM/dd kk:mm",new Date(date)).toString();
    }
    public static String getSimpleDate(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("yy/MM/dd kk:mm",new Date(date)).toString();
    }

    /**
     * Takes epoch seconds as text. strToInt keeps only digits and minus signs, so "1700000000 "
     * parses, while text with no digits gives 0, the epoch itself.
     */
    public static String getDateTime(String date){
        long d;
        int a=strToInt(date);
        d=a* 1000L;
        return DateFormat.format("yyyy-MM-dd kk:mm:ss",new Date(d)).toString();
    }
    public static String getStrukDate(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("yyyy-MM-dd",new Date(date)).toString();
    }
    /**
     * Hour and minute only, 24-hour form.
     */
    public static String getStrukTime(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("kk:mm",new Date(date)).toString();
    }
    public static String getDate(String date){
        long d;
        int a=strToInt(date);
        d=a* 1000L;
        return DateFormat.format("yyyy/MM/dd",new Date(d)).toString();
    }
    public static String getSimpleDate(String date){
        long d;
        int a=strToInt(date);
        d=a* 1000L;
        return DateFormat.format("yy/MM/dd kk:mm",new Date(d)).toString();
    }
    /**
     * Epoch seconds built from a long, so unlike getTimestamp the value is not narrowed to int.
     */
    public static String getTimestampStr(){
        return Long.toString(System.currentTimeMillis()/1000L);
    }
    public static String getTimestampStr(int tahun, int bulan, int tanggal){
        return String.valueOf(getTimestamp(tahun,bulan,tanggal));
    }
    /**
     * Current epoch second narrowed to int; every int-based overload in this class works in this
     * range.
     */
    public static int getTimestamp(){
        long timeInMilliSeconds = System.currentTimeMillis();
        long timeInSecond = timeInMilliSeconds/1000L;
        return (int) timeInSecond;
    }
    /**
     * Accepts text shaped like year/month/day, optionally followed by a space and more text, and
     * returns that local date plus the current time of day via getTimestamp(int,int,int). When a
     * dash is present only the text before the first dash is kept, so a dash-separated date leaves
     * just the year and falls back to the current timestamp. The same fallback applies to any
     * input with fewer than three slash-separated parts.
     */
    public static int dateToTimestamp(String dateStr){
        int hasil=getTimestamp();
        String[] date=dateStr.split("-");
        String tgl="";
        if(date.length>1) {
            tgl = date[0];
        }else {
            tgl = dateStr;
        }
        String[] date1=tgl.split(" ");
        if(date1.length>1) {
            tgl = date1[0];
        }
        date=tgl.split("/");
        if(date.length>2) {
            int tahun = strToInt(date[0]);
            // Input months are 1-based but GregorianCalendar months are 0-based, hence the minus
            // one.
            int bulan = strToInt(date[1]) - 1;
            int tanggal = strToInt(date[2]);
            hasil = getTimestamp(tahun, bulan, tanggal);
        }
        return hasil;
    }
    // Start of the given day plus the current time of day
    public static int getTimestamp(int tahun, int bulan, int tanggal){
        // Seconds elapsed since local midnight today, found by subtracting today's midnight from
        // now; e.g. at 10:30:15 this is 10×3600 + 30×60 + 15 = 37815.
        long timeInMilliSeconds= System.currentTimeMillis();
        long timeInSecond = timeInMilliSeconds/1000L;
        long timeEarlyOfDayInSecond = (long)getTimestampEarlyOfDay((int)timeInSecond);
        long diffSec=timeInSecond-timeEarlyOfDayInSecond;

        // bulan must already be 0-based here; the calendar uses the default time zone and starts
        // at 00:00:00 of that day.
        GregorianCalendar c1 = new GregorianCalendar(tahun,bulan,tanggal);
        long epochTime= c1.getTimeInMillis()/1000L;
        // The int cast binds to epochTime before the addition, so the sum is done in int
        // arithmetic.
        return (int) epochTime+(int)diffSec;
    }
    /**
     * Local midnight starting the day that holds the given second. Year, month and day are read
     * back as text through the formatters, and the month is shifted to 0-based. It is clamped at 0
     * for the case where parsing fails and yields 0.
     */
    public static int getTimestampEarlyOfDay(int timestamp){
        int tahun=TimeFunc.getYearInt(timestamp);
        int bulan=TimeFunc.getMonthInt(timestamp)-1;
        if(bulan<0){
            bulan=0;
        }
        int tanggal=TimeFunc.getDayInt(timestamp);
        GregorianCalendar c1 = new GregorianCalendar(tahun,bulan,tanggal);
        long epochTime= c1.getTimeInMillis()/1000L;
        return (int) epochTime;
    }
    /**
     * Adds 86400 = 24 × 3600 seconds to that day's starting midnight.
     */
    public static int getTimestampEndOfDay(int timestamp){
        return getTimestampEarlyOfDay(timestamp)+86400;
    }

    /**
     * Minutes and seconds as four digits, e.g. 07:05 past the hour gives "0705".
     */
    public static String getMS(){
        long now= Calendar.getInstance().getTimeInMillis();
        return DateFormat.format("mmss",now).toString();
    }

    public static String getHour(){
        long now= Calendar.getInstance().getTimeInMillis();
        return DateFormat.format("kk",now).toString();
    }
    public static String getDay(){
        long now= Calendar.getInstance().getTimeInMillis();
        return DateFormat.format("dd",now).toString();
    }
    /**
     * Day of month as int; parsing drops the leading zero, so "09" becomes 9.
     */
    public static int getDayInt(){
        long now= Calendar.getInstance().getTimeInMillis();
        return strToInt(DateFormat.format("dd",now).toString());
    }
    public static String getMS(int timestamp){
        long now=timestamp*1000L;
        return DateFormat.format("mmss",new Date(now)).toString();
    }
    public static String getHour(int timestamp){
        long now=timestamp*1000L;
        return DateFormat.format("kk",new Date(now)).toString();
    }
    public static String getDay(int timestamp){
        long now=timestamp*1000L;
        return DateFormat.format("dd",new Date(now)).toString();
    }
    public static int getDayInt(int timestamp){
        long now=timestamp*1000L;
        return strToInt(DateFormat.format("dd",new Date(now)).toString());
    }
    public static String getMonth(){
        long now= Calendar.getInstance().getTimeInMillis();
        return DateFormat.format("MM",now).toString();
    }
    public static int getMonthInt(){
        long now= Calendar.getInstance().getTimeInMillis();
        return strToInt(DateFormat.format("MM",now).toString());
    }
    /**
     * 0-based month, as Calendar and GregorianCalendar use; unlike getMonthIndex it is not
     * clamped.
     */
    public static int getMonthIdx(){
        long now= Calendar.getInstance().getTimeInMillis();
        int a=strToInt(DateFormat.format("MM",now).toString())-1;
        return a;
    }
    public static String getMonth(int timestamp){
        long now=timestamp*1000L;
        return DateFormat.format("MM",new Date(now)).toString();
    }
    public static int getMonthInt(int timestamp){
        long now=timestamp*1000L;
        return strToInt(DateFormat.format("MM",new Date(now)).toString());
    }
    public static int getMonthIdx(int timestamp){
        long now=timestamp*1000L;
        int a=strToInt(DateFormat.format("MM",new Date(now)).toString())-1;
        return a;
    }
    /**
     * 0-based month from getMonthInt, clamped so that a failed parse (0) cannot give -1.
     */
    public static int getMonthIndex(){
        int a=TimeFunc.getMonthInt()-1;
        if(a<0){
            a=0;
        }
        return a;
    }
    public static String getYear(){
        long now= Calendar.getInstance().getTimeInMillis();
        return DateFormat.format("yyyy",now).toString();
    }
    public static String getYear(int timestamp){
        long now=timestamp*1000L;
        return DateFormat.format("yyyy",new Date(now)).toString();
    }
    public static int getYearInt(){
        long now= Calendar.getInstance().getTimeInMillis();
        return strToInt(DateFormat.format("yyyy",now).toString());
    }
    public static int getYearInt(int timestamp){
        long now=timestamp*1000L;
        return strToInt(DateFormat.format("yyyy",new Date(now)).toString());
    }
    /**
     * Keeps only digits and dots before parsing, so a minus sign is dropped and "-3.5" gives 3.5.
     * Text such as "1.2.3", or text with no digits, throws NumberFormatException, which is printed
     * and leaves 0.
     */
    public static float strToFloat(String str){
        float a=0;
        try {
            a = Float.parseFloat(str.replaceAll("[^.0-9]+", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return a;
    }
    /**
     * Keeps digits and minus signs, so "12:30" gives 1230 and "-7 days" gives -7. Empty results,
     * inner minus signs such as "5-3", and values beyond int range throw NumberFormatException,
     * which is printed and leaves 0.
     */
    private static int strToInt(String str){
        int a=0;
        try {
            a = Integer.parseInt(str.replaceAll("[^0-9-]+", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return a;
    }
    /**
     * Maps a 1-based month number in text to its upper-case name, e.g. "3" gives index 2, MARET.
     * Anything outside 1..12, including text with no digits, gives JANUARI.
     */
    public static String strToMonth(String paramStr){
        int b=strToInt(paramStr);

        int a=b-1;
        List<String> bulan=new ArrayList<String>();
        bulan.add("JANUARI");
        bulan.add("FEBRUARI");
        bulan.add("MARET");
        bulan.add("APRIL");
        bulan.add("MEI");
        bulan.add("JUNI");
        bulan.add("JULI");
        bulan.add("AGUSTUS");
        bulan.add("SEPTEMBER");
        bulan.add("OKTOBER");
        bulan.add("NOVEMBER");
        bulan.add("DESEMBER");
        if(a>=0&&a<bulan.size()){
            return bulan.get(a);
        }
        return bulan.get(0);
    }
    /**
     * Same mapping and fallback as strToMonth.
     */
    public static String numberToBulan(String paramStr){
        int b=strToInt(paramStr);

        int a=b-1;
        List<String> bulan=new ArrayList<String>();
        bulan.add("JANUARI");
        bulan.add("FEBRUARI");
        bulan.add("MARET");
        bulan.add("APRIL");
        bulan.add("MEI");
        bulan.add("JUNI");
        bulan.add("JULI");
        bulan.add("AGUSTUS");
        bulan.add("SEPTEMBER");
        bulan.add("OKTOBER");
        bulan.add("NOVEMBER");
        bulan.add("DESEMBER");
        if(a>=0&&a<bulan.size()){
            return bulan.get(a);
        }
        return bulan.get(0);
    }

    /**
     * Reverse of numberToBulan: an exact, case-sensitive match returns the 1-based position padded
     * to two digits. For example MEI gives 5 then "05", and OKTOBER gives "10"; no match gives
     * "01".
     */
    public static String bulanToNumber(String paramStr){
        List<String> bulan=new ArrayList<String>();
        bulan.add("JANUARI");
        bulan.add("FEBRUARI");
        bulan.add("MARET");
        bulan.add("APRIL");
        bulan.add("MEI");
        bulan.add("JUNI");
        bulan.add("JULI");
        bulan.add("AGUSTUS");
        bulan.add("SEPTEMBER");
        bulan.add("OKTOBER");
        bulan.add("NOVEMBER");
        bulan.add("DESEMBER");
        String hasil="01";
        for(int i=0;i<bulan.size();i++){
            String a=bulan.get(i);
            if(a.equals(paramStr)){
                // Converts the 0-based index to the 1-based month number; the break below ends the
                // loop, so the altered i never acts as a loop counter.
                i=i+1;
                hasil=String.valueOf(i);
                if(hasil.length()<2){
                    hasil="0"+hasil;
                }
                break;
            }
        }
        return hasil;
    }
    /**
     * 0-based position of an exact, case-sensitive match; no match gives 0, the same as JANUARI,
     * so callers cannot tell the two apart.
     */
    public static int bulanToIndex(String paramStr){
        List<String> bulan=new ArrayList<String>();
        bulan.add("JANUARI");
        bulan.add("FEBRUARI");
        bulan.add("MARET");
        bulan.add("APRIL");
        bulan.add("MEI");
        bulan.add("JUNI");
        bulan.add("JULI");
        bulan.add("AGUSTUS");
        bulan.add("SEPTEMBER");
        bulan.add("OKTOBER");
        bulan.add("NOVEMBER");
        bulan.add("DESEMBER");

        int hasil=0;
        for(int i=0;i<bulan.size();i++){
            String a=bulan.get(i);
            if(a.equals(paramStr)){
                hasil=i;
                break;
            }
        }
        return hasil;
    }
    /**
     * A new list per call, so a caller may change it without affecting later calls.
     */
    public static List<String> bulanList(){
        List<String> bulan=new ArrayList<String>();
        bulan.add("JANUARI");
        bulan.add("FEBRUARI");
        bulan.add("MARET");
        bulan.add("APRIL");
        bulan.add("MEI");
        bulan.add("JUNI");
        bulan.add("JULI");
        bulan.add("AGUSTUS");
        bulan.add("SEPTEMBER");
        bulan.add("OKTOBER");
        bulan.add("NOVEMBER");
        bulan.add("DESEMBER");
        return bulan;
    }
    /**
     * x years counting down from the current year, newest first; e.g. x = 3 gives the current year
     * and the two before it, and x of 0 or less gives an empty list.
     */
    public static List<String> tahunList(int x){
        List<String> tahun=new ArrayList<String>();
        int b=TimeFunc.strToInt(TimeFunc.getYear());
        for(int i=b;i>(b-x);i--){
            tahun.add(String.valueOf(i));
        }
        return tahun;
    }

    /**
     * Epoch second at local midnight starting the month after the given one, i.e. the first second
     * past that month. For example, bulan "12" with tahun Y becomes month "01" of year Y+1, and
     * "4" becomes "05". If parsing fails, date keeps its new Date() value, so the current time is
     * returned.
     */
    public static int getLastTimestamp(String bulan, String tahun){
        int timestamp=0;
        int iBln=strToInt(bulan)+1;
        if(iBln>12){
            bulan=String.valueOf(1);
            if(bulan.length()<2){
                bulan="0"+bulan;
            }
            tahun=String.valueOf(strToInt(tahun)+1);
        }else{
            bulan=String.valueOf(iBln);
            if(bulan.length()<2){
                bulan="0"+bulan;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(tahun+"/"+bulan+"/01"+" 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Milliseconds divided down to seconds and narrowed to int.
        timestamp = (int) (date.getTime() / 1000L);
        return timestamp;
    }

    /**
     * Epoch second at local midnight on day 1 of the given month. The month is normalised to two
     * digits through strToInt, so "4" and "04" both become "04"; on a parse failure the current
     * time is returned.
     */
    public static int getFirstTimestamp(String bulan, String tahun){
        int timestamp=0;
        int iBln=strToInt(bulan);
        bulan=String.valueOf(iBln);
        if(bulan.length()<2){
            bulan="0"+bulan;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(tahun+"/"+bulan+"/01"+" 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timestamp = (int) (date.getTime() / 1000L);
        return timestamp;
    }

    /**
     * Each character is drawn uniformly from 10 digits plus 26 upper-case letters, 36 in all,
     * using a new Random per call; length 0 gives an empty string.
     */
    public static String getRandomStringUpper(int length){
        char[] chars = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return output;
    }
    /**
     * Same as getRandomStringUpper, but with lower-case letters.
     */
    public static String getRandomStringLower(int length){
        char[] chars = "0123456789qwertyuiopasdfghjklzxcvbnm".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return output;
    }
    /**
     * Builds length random digits and parses them, so leading zeros vanish: "0040213" returns
     * 40213. The value lies in 0..9,999,999 for length 7; lengths above 9 can exceed int range,
     * and then strToInt returns 0.
     */
    public static int getRandomNumber(int length){
        char[] chars = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return strToInt(output);
    }
    /**
     * Keeps leading zeros, so for any non-negative length the result has exactly length digits.
     */
    public static String getRandomNumberStr(int length){
        char[] chars = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return output;
    }

    /**
     * Space-separated day without a leading zero, mixed-case month name, four-digit year and
     * 24-hour hour:minute. For example, day 5 of month 3 at 14:07 gives "5 Maret", the year, then
     * "14:07". The month name falls back to Januari when the index is out of range.
     */
    public static String getDateTimeId(int timestamp){
        long now=timestamp*1000L;
        String tanggal=DateFormat.format("d",new Date(now)).toString();
        int bulan=strToInt(getMonth(timestamp))-1;
        List<String> bln=new ArrayList<String>();
        bln.add("Januari");
        bln.add("Februari");
        bln.add("Maret");
        bln.add("April");
        bln.add("Mei");
        bln.add("Juni");
        bln.add("Juli");
        bln.add("Agustus");
        bln.add("September");
        bln.add("Oktober");
        bln.add("November");
        bln.add("Desember");
        String bulnstr="Januari";
        if(bulan>=0&&bulan<bln.size()){
            bulnstr=bln.get(bulan);
        }
        String tahun=getYear(timestamp);
        String jam=DateFormat.format("kk:mm",new Date(now)).toString();
        String date=tanggal+" "+bulnstr+" "+tahun+" "+jam;
        return date;
    }

    /**
     * Day-first, underscore-separated date for a given epoch second.
     */
    public static String getDate2Ind(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("dd_MM_yyyy",new Date(date)).toString();
    }

    /**
     * Day-first, slash-separated date for a given epoch second.
     */
    public static String getDateInd(int timestamp){
        long date;
        date=timestamp* 1000L;
        return DateFormat.format("dd/MM/yyyy",new Date(date)).toString();
    }

    public static String getDateInd(){
        long date;
        date=getTimestamp()* 1000L;
        return DateFormat.format("dd/MM/yyyy",new Date(date)).toString();
    }

}
