/*
 * Inflates the example percent layout, measures it exactly at 1000 × 2000 and lays it out, then
 * checks where the frame and box land and how big they are. Their sizes and margins come from
 * percent attributes, resolved first against the root and then against the frame.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hwid.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class PercentLayoutTest extends AppTestBase {

    @Test
    public void exampleLayoutPlacesChildrenByPercent() {
        ViewGroup root = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.percent_layout_example, null);
        // EXACTLY specs pin the root at 1000 × 2000, so every percentage below resolves against
        // fixed sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 2000);
        View frame = root.findViewById(R.id.percent_example_frame);
        View box = root.findViewById(R.id.percent_example_box);
        // 50% x 40% of 1000 x 2000 at 10% / 5% margins
        assertEquals(100, frame.getLeft());
        assertEquals(100, frame.getTop());
        assertEquals(500, frame.getWidth());
        assertEquals(800, frame.getHeight());
        // 50% of the frame's 500 wide, aspect ratio 2, margins 10% of 500 and of 800
        assertEquals(50, box.getLeft());
        assertEquals(80, box.getTop());
        assertEquals(250, box.getWidth());
        // The height is the 250 width divided by the aspect ratio of 2.
        assertEquals(125, box.getHeight());
        // after layout the declared params are back, so the next measure starts from them
        assertEquals(0, box.getLayoutParams().width);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) box.getLayoutParams()).leftMargin);
    }
}
