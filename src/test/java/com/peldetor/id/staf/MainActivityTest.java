package com.peldetor.id.staf;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.peldetor.id.staf.fragment.FragmentHome;

import org.junit.Test;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void signInOpensTheMainScreenWithTheHomeFragment() {
        MainActivity main = signIn();
        settle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(home instanceof FragmentHome);
        for (int id : new int[] {R.id.txtTransactionCount, R.id.txtTransactionTotal, R.id.txtCashflowBalance, R.id.buttonCalendar, R.id.listView}) {
            View view = main.findViewById(id);
            assertTrue(view.isShown());
        }
    }
}
