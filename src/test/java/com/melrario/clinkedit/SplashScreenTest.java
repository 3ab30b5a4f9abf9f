/*
 * Launches the splash screen twice, once with no session and once after Screens.signIn, and checks
 * which screen it starts next: the sign-in screen or the offer list.
 */
package com.melrario.clinkedit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch; its first test is the app's start (README), which prints the screen that opened. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void signedOutOpensSignIn() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = Screens.next(splash);
        assertEquals(ActivitySigninSignup.class.getName(), next.getComponent().getClassName());
        ActivitySigninSignup screen = Screens.open(ActivitySigninSignup.class, next);
        // The sign-in screen is built from the caught Intent only to print its visible texts;
        // nothing about those texts is asserted.
        System.out.println("Opened " + next.getComponent().getShortClassName() + ", showing:\n"
                + Screens.texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void signedInOpensOfferList() throws Exception {
        // This has to come before the splash screen is built, so that the session already exists
        // when it starts.
        Screens.signIn("1", "Ravi Kumar", "ravi@mail.example");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(ActivityProductlist.class.getName(), Screens.next(splash).getComponent().getClassName());
    }
}
