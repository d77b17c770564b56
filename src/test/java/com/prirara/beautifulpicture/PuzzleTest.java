/*
 * Tests the puzzle opened from the browser: the loading state, nine pieces placed in an absolute
 * layout, drag-and-drop swaps, the solved dialog, piece sizing by picture shape, and the failure
 * toast. Pieces are identified by colour: the centre pixel of each view's bitmap is matched
 * against the centres of the picture's 3x3 cells. Drags are synthetic down, move and up events
 * sent to the board's root layout.
 */
package com.prirara.beautifulpicture;

import static com.prirara.beautifulpicture.BrowseTest.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.prirara.beautifulpicture.activity.PuzzleActivity;
import com.prirara.beautifulpicture.activity.ShowImgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    /**
     * The nine piece views in slot order; index i in the helpers means view i here.
     */
    private static final int[] SLOTS = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04,
            R.id.ImageView05, R.id.ImageView06, R.id.ImageView07, R.id.ImageView08, R.id.ImageView09};

    /** Opens the puzzle from the browser's button, as the app does: loading shows, the board is hidden. */
    private static PuzzleActivity open(String name) {
        ShowImgActivity browser = AppHost.browse(0, name);
        browser.findViewById(R.id.puzzle).performClick();
        // The intent comes from the browser's button and is started separately, so the test covers
        // how the browser builds it.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(name, intent.getStringExtra("imgName"));
        ActivityController<PuzzleActivity> puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).create();
        // Right after create and before start, the loading view shows and the board is hidden.
        assertEquals(View.VISIBLE, puzzle.get().findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, puzzle.get().findViewById(R.id.root_layout).getVisibility());
        return puzzle.start().resume().visible().get();
    }

    private static PuzzleActivity board(String name) {
        PuzzleActivity puzzle = open(name);
        assertTrue(AppHost.waitFor(() -> puzzle.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, puzzle.findViewById(R.id.root_layout).getVisibility());
        return puzzle;
    }

    private static AbsoluteLayout.LayoutParams params(PuzzleActivity puzzle, int view) {
        return (AbsoluteLayout.LayoutParams) puzzle.findViewById(SLOTS[view]).getLayoutParams();
    }

    private static int[] centre(PuzzleActivity puzzle, int view) {
        AbsoluteLayout.LayoutParams lp = params(puzzle, view);
        // A view's centre is its absolute position plus half its size.
        return new int[] {lp.x + lp.width / 2, lp.y + lp.height / 2};
    }

    /** The piece a view shows: its centre has the colour of that cell of the picture's 3x3 grid. */
    private static int pieceOf(PuzzleActivity puzzle, int view, Bitmap picture) {
        Bitmap piece = ((BitmapDrawable) ((ImageView) puzzle.findViewById(SLOTS[view])).getDrawable()).getBitmap();
        int w = picture.getWidth() / 3;
        int h = picture.getHeight() / 3;
        int k = 0;
        // Cell k is column k % 3 and row k / 3, so k = 5 is column 2, row 1. The loop has no
        // bound, so the piece must match some cell.
        while (picture.getPixel(k % 3 * w + w / 2, k / 3 * h + h / 2) != piece.getPixel(w / 2, h / 2)) {
            k++;
        }
        return k;
    }

    private static void drag(PuzzleActivity puzzle, int[] from, int[] to) {
        View root = puzzle.findViewById(R.id.root_layout);
        root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to[0], to[1]));
        root.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0], to[1]));
    }

    @Test
    public void dragsSolveTheShuffledBoardThenBackCloses() {
        PuzzleActivity puzzle = board("square");
        Bitmap picture = BitmapFactory.decodeFile(AppHost.IMG_DIR + "/square.jpg");
        int[][] slot = new int[9][];
        int[] pieceAt = new int[9];
        for (int i = 0; i < 9; i++) {
            slot[i] = centre(puzzle, i);
            pieceAt[i] = pieceOf(puzzle, i, picture);
        }
        // dropped in the gap between the first two pieces, a piece goes back
        drag(puzzle, slot[0], new int[] {params(puzzle, 1).x - 2, slot[0][1]});
        // Both slots keep their centres, so the drop into the gap moved nothing.
        assertArrayEquals(slot[0], centre(puzzle, 0));
        assertArrayEquals(slot[1], centre(puzzle, 1));

        // Selection sort: for each slot i, find the later slot that holds piece i and drag it onto
        // i, which swaps the two pieces.
        for (int i = 0; i < 9; i++) {
            int from = i;
            // Pieces before i are already placed, so the search from i finds piece i.
            while (pieceAt[from] != i) {
                from++;
            }
            if (from != i) {
                // No dialog may appear before the final swap.
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                drag(puzzle, slot[from], slot[i]);
                // Mirrors the swap: the piece from slot i moves to slot from.
                pieceAt[from] = pieceAt[i];
                pieceAt[i] = i;
            }
        }
        assertEquals("拼图成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (int i = 0; i < 9; i++) {
            // Each view, whatever piece it shows, now sits at that piece's original slot.
            assertArrayEquals(slot[pieceOf(puzzle, i, picture)], centre(puzzle, i));
        }
        puzzle.findViewById(R.id.back).performClick();
        assertTrue(puzzle.isFinishing());
    }

    @Test
    public void piecesAreSizedToTheScreenByThePictureShape() {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The board's area is the screen width less 20 px, and the height less 20 px and a 60 dip
        // bar rounded as in dip2px.
        int w = screen.widthPixels - 20;
        int h = screen.heightPixels - 20 - (int) (60 * screen.density + 0.5f);
        // wide 300x200: the width fills, centred vertically
        AbsoluteLayout.LayoutParams wide = params(board("wide"), 0);
        // For a 300x200 picture a piece is w/3 wide and w/3*200/300 high in integer division, and
        // y centres the three rows within h.
        assertEquals(w / 3 + "x" + w / 3 * 200 / 300 + " at 0," + (h - w / 3 * 200 / 300 * 3) / 2,
                wide.width + "x" + wide.height + " at " + wide.x + "," + wide.y);
        // tall 200x300: the height fills, centred horizontally
        AbsoluteLayout.LayoutParams tall = params(board("tall"), 0);
        // For 200x300 the roles swap: the height is h/3, the width scales by 200/300, and x
        // centres the three columns within w.
        assertEquals(h / 3 * 200 / 300 + "x" + h / 3 + " at " + (w - h / 3 * 200 / 300 * 3) / 2 + ",0",
                tall.width + "x" + tall.height + " at " + tall.x + "," + tall.y);
        AbsoluteLayout.LayoutParams square = params(board("square"), 0);
        assertEquals(w / 3 + "x" + w / 3, square.width + "x" + square.height);
    }

    @Test
    public void pictureTheServerLacksGivesFailureToast() {
        PuzzleActivity puzzle = open("nothere");
        // A timeout would leave the toast text null and fail the assertion below.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, puzzle.findViewById(R.id.root_layout).getVisibility());
    }
}
