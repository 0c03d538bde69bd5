/*
 * Checks the cloudsettings custom widgets using an example layout that holds them all. The tests
 * cover the alpha feedback of the three text views, the list's over-scroll listener and a blur
 * pass. They also cover the cells the grid adapter produces when footers are added and an Album
 * sent through a Parcel.
 */
package com.huawei.hwid.cloudsettings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.huawei.hwid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testsupport.AppTestBase;

public class CloudSettingsWidgetsTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private ViewGroup inflateExample() {
        // The views are measured and laid out at an exact 480×800 so they have real bounds, as in
        // a shown window; the list and the blur draw depend on that.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cloudsettings_widgets_example, null);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    @Test
    public void exampleLayoutWidgetsReact() {
        ViewGroup root = inflateExample();
        // The three ids hold the three alpha text view classes, and each one must behave the same
        // way.
        for (int id : new int[] {R.id.cloudsettings_example_left, R.id.cloudsettings_example_middle,
                R.id.cloudsettings_example_right}) {
            View text = root.findViewById(id);
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            // With no listener set yet, a press leaves the alpha at 1.
            assertEquals(1f, text.getAlpha(), 0f);
            // The three classes each declare setOnTouchListenerWithAlpha, and each view needs a
            // cast to its own class to call it.
            if (text instanceof MyChangeAlphaTextView) {
                ((MyChangeAlphaTextView) text).setOnTouchListenerWithAlpha(0.4f);
            } else if (text instanceof MyChangeAlphaLeftTextView) {
                ((MyChangeAlphaLeftTextView) text).setOnTouchListenerWithAlpha(0.4f);
            } else {
                ((MyChangeAlphaRightTextView) text).setOnTouchListenerWithAlpha(0.4f);
            }
            // From now on a press dims the view to the given 0.4, and both up and cancel restore
            // it to 1.
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            assertEquals(0.4f, text.getAlpha(), 0f);
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            assertEquals(1f, text.getAlpha(), 0f);
            // A scrolling parent that takes the gesture over sends a cancel instead of an up.
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            text.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
            assertEquals(1f, text.getAlpha(), 0f);
            text.setEnabled(false);
            // A disabled view shows alpha 0.2 right away, with no touch.
            assertEquals(0.2f, text.getAlpha(), 0f);
        }

        BlurredListView list = root.findViewById(R.id.cloudsettings_example_list);
        int[] overScroll = new int[2];
        list.setOnOverScrollListener((x, y) -> {
            overScroll[0] = x;
            overScroll[1] = y;
        });
        // The arguments are scrollX 0, scrollY -40, clampedX false and clampedY true; the listener
        // receives the y of -40 unchanged.
        list.onOverScrolled(0, -40, false, true);
        assertEquals(-40, overScroll[1]);

        // RenderScript has no runtime under Robolectric: the blur pass runs through without output.
        BlurView blur = root.findViewById(R.id.cloudsettings_example_blur);
        // The blur is drawn from the list view, onto a 480×48 bitmap.
        blur.setBlurView(list);
        blur.draw(new Canvas(Bitmap.createBitmap(480, 48, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void gridFooterItemsFollowTheirRows() {
        GridViewWithFooter grid = inflateExample().findViewById(R.id.cloudsettings_example_grid);
        grid.addFooterView(new FrameLayout(context), "footer A", true);
        grid.addFooterView(new FrameLayout(context), "footer B", true);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        // With 2 columns, each footer fills a whole row: its item sits in the row's first cell and
        // the other cell is empty.
        grid.setNumColumns(2);
        ListAdapter adapter = grid.getAdapter();
        // 3 items padded to 4 cells, then two footer rows of 2 cells
        assertEquals(8, adapter.getCount());
        assertEquals("c", adapter.getItem(2));
        // Cell 3 pads the last item row and holds no item.
        assertNull(adapter.getItem(3));
        // Cells 4 and 6 start the two footer rows; cells 5 and 7 pad them.
        assertEquals("footer A", adapter.getItem(4));
        assertEquals("footer B", adapter.getItem(6));
        assertNull(adapter.getItem(7));
    }

    @Test
    public void albumSurvivesParcel() {
        Parcel in = Parcel.obtain();
        // Fields are written in the order Album's CREATOR reads them: name, count as a string,
        // first photo id, photo id list.
        in.writeString("Camera");
        in.writeString("2");
        in.writeInt(7);
        in.writeList(Arrays.asList(7, 9));
        in.setDataPosition(0);
        Album album = Album.CREATOR.createFromParcel(in);
        Parcel out = Parcel.obtain();
        album.writeToParcel(out, 0);
        out.setDataPosition(0);
        // The text is compared exactly as toString spells it.
        assertEquals("PhotoAibum [albumName =Camera, count=2, firstPhotoId=7, photoList.size() =2]",
                Album.CREATOR.createFromParcel(out).toString());
    }

    private static MotionEvent touch(int action) {
        // Down and event time are 0, the point is (5, 5) and no meta state is set.
        return MotionEvent.obtain(0, 0, action, 5f, 5f, 0);
    }
}
