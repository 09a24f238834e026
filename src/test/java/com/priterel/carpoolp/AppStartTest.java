/*
 * Launching the app from its launcher entry must end with the login screen on top once pending
 * replies have settled, saving a screenshot on the way.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** The start: the launcher activity runs through the intro to the login screen (README's start command). */
public class AppStartTest extends AppTest {
    @Test
    public void startReachesLogin() throws Exception {
        launch();
        Activity reached = await(LoginActivity.class);
        awaitReplies();
        // Prints the saved PNG's path so each run leaves an image to look at.
        System.out.println("reached " + reached.getClass().getName() + ", screenshot " + screenshot("start").getAbsolutePath());
        assertTrue(top() instanceof LoginActivity);
    }
}
