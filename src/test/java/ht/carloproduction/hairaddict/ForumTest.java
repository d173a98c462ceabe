/*
 * Robolectric tests for the forum tab of `MainActivity` and for the single post screen. Before
 * each test, `fillForum` writes four remote posts. Only those with an "active" status are expected
 * in the list, ordered by `last_comment` from highest to lowest. The tests cover the sign-in
 * prompt, the switch that keeps only the user's own posts, the rule that switching tabs leaves one
 * "forums" listener and closing leaves none, new post validation with its once-a-day limit, and
 * the back button on a post.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.activity.ForumActivity;
import ht.carloproduction.hairaddict.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void fillForum() {
        // f3 (inactive) and f4 (status "*fr*") must stay hidden even though f4 has the highest
        // `last_comment`. The visible order is therefore f2 (300), then f1 (100).
        Phone.put("forums", "f1", Phone.map("title", "Pointes sèches", "description", "Que faire ?", "owner", "ana@gmail.com", "status", "active", "last_comment", 100));
        Phone.put("forums", "f2", Phone.map("title", "Mon huile", "description", "Coco ou argan ?", "owner", "marie.jean@gmail.com", "status", "active", "last_comment", 300));
        Phone.put("forums", "f3", Phone.map("title", "Caché", "description", "Inactif", "owner", "ana@gmail.com", "status", "inactive", "last_comment", 200));
        Phone.put("forums", "f4", Phone.map("title", "Paris", "description", "Ailleurs", "owner", "ana@gmail.com", "status", "*fr*", "last_comment", 400));
    }

    /**
     * Opens the main screen, selects the forum tab and runs pending work so the list is filled
     * before it is read.
     */
    private static MainActivity forumTab() throws Exception {
        MainActivity main = (MainActivity) Phone.start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_forum);
        Phone.idle();
        return main;
    }

    /**
     * Reads the titles of the rows currently laid out as children, in screen order.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.rvForum);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void forumTabAsksToSignInThenListsActivePostsAndMyPosts() throws Exception {
        Feed.Insert(RuntimeEnvironment.getApplication(), HomeTest.feed("a", "soins", "2020-01-01 10:00", "texte"));
        MainActivity main = forumTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_google_auth).getVisibility());

        // `Phone.pick` completes the sign-in flow that the button opened, choosing the given
        // account.
        main.findViewById(R.id.sign_in_button).performClick();
        Phone.pick(main, "marie.jean@gmail.com", "Marie Jean");
        assertEquals(View.GONE, main.findViewById(R.id.ll_google_auth).getVisibility());
        assertEquals("[Mon huile, Pointes sèches]", titles(main).toString());

        ((Switch) main.findViewById(R.id.sw_onlymypost)).setChecked(true);
        Phone.idle();
        assertEquals("[Mon huile]", titles(main).toString());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_info);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_forum);
        Phone.idle();
        assertEquals(1, Phone.listening("forums"));
        Phone.close(main);
        assertEquals(0, Phone.listening("forums"));
    }

    @Test
    public void newPostIsCheckedWrittenListedAndThenRefusedForADay() throws Exception {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        MainActivity main = forumTab();
        ShadowView.clickOn(main.findViewById(R.id.tv_newpost));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("Mes boucles");
        ((EditText) dialog.findViewById(R.id.content)).setText("  ab  ");
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("Saisissez un titre et un contenu valides.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.content)).setText("Comment les garder ?");
        dialog.findViewById(R.id.btnDone).performClick();
        Phone.idle();
        // A valid post closes the dialog and appears first in the list.
        assertFalse(dialog.isShowing());
        assertEquals("Mes boucles", titles(main).get(0));
        boolean written = false;
        for (Object post : Phone.read("forums").values()) {
            Map<?, ?> fields = (Map<?, ?>) post;
            // The written post must carry the title, the description, the owner's email, an
            // "active" status and numeric creation and last-comment times.
            written |= "Mes boucles".equals(fields.get("title")) && "Comment les garder ?".equals(fields.get("description"))
                    && "marie.jean@gmail.com".equals(fields.get("owner")) && "active".equals(fields.get("status"))
                    && fields.get("created_on") instanceof Long && fields.get("last_comment") instanceof Long;
        }
        assertTrue(written);

        ShadowView.clickOn(main.findViewById(R.id.tv_newpost));
        // A second post in the same session is refused at once, and no dialog is shown.
        assertEquals("Vous n'avez droit qu'a un post toutes les 24h", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1000);
        MainActivity again = forumTab();
        // Clears earlier toasts so the next check sees only the toast from the fresh activity.
        ShadowToast.reset();
        // A new activity started a second later still refuses. The limit therefore doesn't depend
        // on the first activity instance.
        ShadowView.clickOn(again.findViewById(R.id.tv_newpost));
        assertEquals("Vous n'avez droit qu'a un post toutes les 24h", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openingAPostShowsItAndBackReturnsHome() throws Exception {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        MainActivity main = forumTab();
        ((RecyclerView) main.findViewById(R.id.rvForum)).getChildAt(1).performClick();
        Activity post = Phone.follow(main);
        assertTrue(post instanceof ForumActivity);
        assertEquals("[Pointes sèches, Que faire ?]", Phone.texts(post).toString());

        // Back starts `MainActivity` with the "initiated" extra set to "true" and finishes the
        // post screen.
        post.onBackPressed();
        Intent home = shadowOf(post).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("initiated"));
        assertTrue(post.isFinishing());
    }
}
