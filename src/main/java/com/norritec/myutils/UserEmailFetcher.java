/*
 * Reads the device's accounts of type "com.google" through AccountManager and exposes their names.
 * getEmail returns the first name containing "gmail", or the text "email_not_found" when there is
 * none. getEmails lists all trimmed names, and emailExists tests one address against them. Nothing
 * is cached; each call queries AccountManager again.
 */
package com.norritec.myutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.LinkedList;

public class UserEmailFetcher {
    public static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        if (account == null) {
            return "email_not_found";
        } else {
            return account.name;
        }
    }

    /**
     * Trims both the argument and each account name, then compares case-sensitively; returns false
     * when there are no accounts or no match.
     */
    static boolean emailExists(Context context, String email) {
        String m=email.trim();
        boolean hasil=false;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if(accounts.length>0){
            for(int i=0;i<accounts.length;i++){
                if(m.equals(accounts[i].name.trim()))
                {
                    hasil=true;
                    break;
                }
            }
        }
        return hasil;
    }

    public static LinkedList<String> getEmails(Context context){
        AccountManager accountManager = AccountManager.get(context);
        LinkedList<String> emails = new LinkedList<>();
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if(accounts.length>0){
            for(int i=0;i<accounts.length;i++){
                emails.add(accounts[i].name.trim());
            }
        }
        return emails;
    }

    /**
     * account is reset to null after each non-matching entry, so the loop ends holding either the
     * first account whose trimmed name contains "gmail" (case-sensitive) or null. getEmail then
     * returns that account's untrimmed name.
     */
    private static Account getAccount(AccountManager accountManager) {
        Account account = null;
        Account[] accounts = accountManager.getAccountsByType("com.google");
        String m;
        if(accounts.length>0) {
            for (int i = 0; i < accounts.length; i++) {
                account = accounts[i];
                m = account.name.trim();
                if (m.contains("gmail")) {
                    break;
                }
                account = null;
            }
        }
        return account;
    }

}
