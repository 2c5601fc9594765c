/*
 * Shows a dialog titled Ketentuan Aplikasi with fixed terms-of-use paragraphs, each rendered from
 * inline HTML into its own TextView of the content layout. The dialog closes when its TUTUP button
 * is tapped. Nothing is reported back to the caller.
 */
package com.peldetor.id.staf.controller;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.myutils.AppPreferences;

/**
 * Each call to open builds and shows a new dialog, so one instance can show the terms more than
 * once.
 */
public class TermsForm {

    Context mContext;
    AppPreferences appPreferences;

    /**
     * Stores the context that open uses to build and show the dialog.
     */
    public TermsForm(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * The texts are set in onBuildDone, the hook the builder runs on the built dialog, before show
     * is called on it.
     */
    public void open() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Full width but only as tall as its content, unlike the full-screen supplier
                // picker.
                dialog.layoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // Looked up in sika_frm_terms_form. Each id must exist there, since the results
                // are used without a null check.
                TextView info1 = (TextView) dialog.findViewById(R.id.txtInfo1);
                TextView info2 = (TextView) dialog.findViewById(R.id.txtInfo2);
                TextView info3 = (TextView) dialog.findViewById(R.id.txtInfo3);
                TextView info4 = (TextView) dialog.findViewById(R.id.txtInfo4);
                TextView info5 = (TextView) dialog.findViewById(R.id.txtInfo5);
                TextView info6 = (TextView) dialog.findViewById(R.id.txtInfo6);
                TextView info7 = (TextView) dialog.findViewById(R.id.txtInfo7);

                // Html.fromHtml turns <b> into bold spans and each <br> into a line break, so
                // <br><br> separates paragraphs inside one TextView.
                info1.setText(Html.fromHtml("Sistem <b>KASIRKU</b> dibuat untuk massal untuk penggunaan secara umum sehingga tidak mungkin mampu memberikan kepuasan kepada seluruh pengguna dimana keinginan dan kebutuhan setiap pengguna berbeda-beda dan kadang saling bertolak belakang.<br><br> Langkah-langkah menggunakan aplikasi yang benar adalah dengan berusaha memahami cara kerja aplikasinya terlebih dahulu melalui tutorial yang sudah disediakan dan selanjutnya manfaatkan apa yang sudah dipahami untuk membantu pekerjaan anda. Agar anda paham terhadap cara kerja aplikasi anda harus mencoba-coba mempraktekan secara langsung lalu analisa perubahan-perubahan yang terjadi. <b>Jangan belajar aplikasi</b> dari sudut pandang <b>anda ingin apa</b> lalu anda cari-cari fiturnya di aplikasi. Karena aplikasi ini dibuat untuk massal sehingga apa yang dipikirkan oleh anda belum tentu satu maksud dan tujuan dengan cara kerja pada aplikasi. Dan anda tidak bisa memaksakan aplikasi untuk mengikuti konsep cara berfikir anda. Jika anda merasa sudah paham dengan cara kerja aplikasi dan hal yang anda inginkan tidak ada di aplikasi berarti di aplikasi memang tidak ada fitur tersubut dan anda tidak perlu menanyakannya lagi."));
                // <font color='red'> becomes a colour span, so the marked words show red as well
                // as bold.
                info2.setText(Html.fromHtml("Kami <font color='red' ><b>TIDAK</b></font> menerima saran atau masukan yang berhubungan dengan <b>penambahan fitur</b> tertentu dari pengguna. Tetapi walopun demikian usulan dari pengguna dapat kami terima dan kami pertimbangkan diluar hal yang berhubungan dengan penambahan fitur. Harap untuk tidak komplain apalagi mencaci maki ketika usulan tidak direalisasikan kerena kami tertentunya mempertimbangkan banyak hal tidak sekedar untuk memuaskan keinginan pribadi per-individu dari pengguna.<br><br> Jika anda merasa saran atau masukan anda sangat bermanfaat untuk membangun aplikasi menjadi lebih maju anda bisa coba untuk memberikan saran atau masukan tersebut kepada aplikasi lain siapa tau di aplikasi lain dapat menerima berbagai saran atau masukan dari anda.<br><br> Jika anda tidak merasa cocok dengan aplikasi ini kami tidak keberatan jika anda berpindah aplikasi selain aplikasi kami. Tetapi mohon sebagai <font color='red' ><b>smart user</b></font> tidak perlu mengeluarkan kata-kata yang kurang enak didengar."));
                info3.setText(Html.fromHtml("Kami menempatkan pengguna adalah <b>mitra</b> untuk bekerja sama saling membantu. Ketika pengguna merasa kesulitan kami akan berusaha membantu melayani sebaik-baiknya dengan <b>prosedur</b> yang sudah kami tentukan. Jawaban kami juga mungkin kurang dapat memberikan solusi masalah yang ada dan kami berharap untuk dimaklumi karena kami bukan malaikat yang selalu dapat memberikan solusi berbagai masalah, kami punya keterbatasan baik dalam memahami masalah yang pengguna sampaikan maupun dalam memberikan solusinya.<br><br> Jika anda merasa bahwa pengguna adalah raja, maka seorang raja adalah seorang yang memiliki banyak uang. Jika aplikasi ini tidak cocok dan tidak mampu memenuhi keinginan dan kebutuhan anda maka anda dapat gunakan uang anda untuk membayar orang membuatkan aplikasi sesuai kebutuhan anda. Bukan di aplikasi ini anda menuntut untuk sesuai keinginan dan kebutuhan anda."));
                info4.setText(Html.fromHtml("Aplikasi kasir adalah aplikasi yang tergolong sulit untuk dipahami oleh sebagian orang sehingga dibutuhkan kemampuan lebih dari pengguna untuk dapat menguasai cara pengoperasiannya. Jika anda sudah belajar melalui tutorial dan tetap merasa <b>sangat sulit</b> untuk memahami aplikasi ini berarti aplikasi ini <b>tidaklah</b> cocok untuk anda.  Anda tidak perlu menuntut diajari sampai bisa karena sekalipun kami ajari dan jelaskan berulang-ulang anda tetap tidak akan bisa paham. Silahkan gunakan aplikasi lain yang mungkin lebih mudah untuk anda pahami. Banyak pilihan aplikasi kasir di Playstore yang dapat anda coba selain aplikasi dari kami.<br><br> Kami tidak memaksa anda untuk membeli ataupun berlangganan aplikasi dari kami. Ketika anda berlangganan berarti itu atas dasar kemauan anda sendiri dan anda sudah paham cara pengoperasian.  Membeli atau berlangganan tidak serta-merta sebagai alasan untuk anda menuntut keinginannya dipenuhi atau meminta diajari aplikasi sampai bisa karena bisa dan tidaknya memahami aplikasi juga tergantung dari kemampuan berfikir anda sendiri dan jika ingin aplikasi sesuai keinginan sudah kami jelaskan diatas."));
                info5.setText(Html.fromHtml("Setiap sistem tentunya memiliki berbagai <b>kelebihan dan kekurangan</b>. Aplikasi hanyalah sekedar alat bantu yang bekerja sesuai prosedur yang sudah ditentukan dan bukan sesuatu yang dapat bekerja sendiri mengikuti keinginan pengguna. Silahkan manfaatkan dengan sebaik-baiknya fitur yang telah disajikan. Terapkan dan sesuaikan dalam kegiatan usaha anda.<br><br> Percayalah bahwa <b>kami selalu berusaha untuk melakukan yang terbaik</b>. Kamipun ingin semuanya dapat berjalan dengan lancar. Sehingga apa yang kami buat dapat mempermudah usaha anda dan dapat membantu lebih banyak orang."));
                // The paragraphs are literals in the code rather than string resources, so
                // changing the wording needs a code change.
                info6.setText(Html.fromHtml("Kami lebih baik mendapat 1 pengguna yang aktif belajar mandiri melalui tutorial daripada 100 pengguna yang sebentar-bentar bertanya tanpa mempelajari tutorial dan banyak menuntut ini itu. Kami tidak sedang mengejar banyaknya jumlah pengguna. Bagi kami pengguna sedikit tidak masalah yang penting pengguna tertib mematuhi ketentuan aplikasi.<br><br> Dengan menggunakan aplikasi ini pengguna telah <b>setuju</b> dan memahami ketentuan yang ada. Dan bersedia dikeluarkan dari keanggotaan KASIRKU ketika melanggar ketentuan tersebut."));

                // The close button only dismisses the dialog; no result or callback goes back to
                // the caller.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        // The title and the close label are set on the builder, and contentView supplies the
        // layout whose text views onBuildDone fills.
        builder.title("Ketentuan Aplikasi")
                .positiveAction("TUTUP")
                .contentView(R.layout.sika_frm_terms_form);

        builder.build(mContext).show();
    }

}
