/*
 * Covers the three guide screens reached from home: the ride guide's line and station lists, the
 * zoomable line map image and the station map with its marker. Touch gestures are built by hand
 * with touch and pinch and fed to the map image. The image matrix is then read to check scale and
 * offset.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.tordano.netticket.activity.AMapActivity;
import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.MapActivity;
import com.tordano.netticket.activity.RideGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideTest extends AppTestBase {

    /**
     * Assumes station rows are plain TextViews at visible child positions.
     */
    private static String item(ListView list, int position) {
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void rideGuideListsLinesAndTheChosenLinesStations() {
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_guide);
        RideGuideActivity guide = next(home, RideGuideActivity.class);
        ListView lines = guide.findViewById(R.id.lv_line);
        ListView stations = guide.findViewById(R.id.lv_station);
        // Four rows must be laid out, not just an adapter set, before children can be read.
        waitUntil(() -> lines.getAdapter() != null && lines.getChildCount() == 4);
        assertEquals("交路2", ((TextView) lines.getChildAt(1).findViewById(R.id.line_name)).getText());
        assertEquals("交路3(暂未开通)", ((TextView) lines.getChildAt(2).findViewById(R.id.line_name)).getText());
        // Before any click the station list holds the first line's eight stations.
        assertEquals(8, stations.getAdapter().getCount());
        assertEquals("火车站", item(stations, 0));

        // Clicking the second line swaps in its six stations and marks that row with a highlight
        // color.
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        waitUntil(() -> stations.getAdapter().getCount() == 6 && stations.getChildCount() > 0);
        assertEquals("机场", item(stations, 0));
        View background = lines.getChildAt(1).findViewById(R.id.ll_line_bg);
        assertEquals(guide.getResources().getColor(R.color.blueviolet), ((ColorDrawable) background.getBackground()).getColor());

        click(guide, R.id.home);
        next(guide, MapActivity.class);
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so four floats make a two-finger event with pointer
        // ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the trailing arguments give no meta or button
        // state, unit precision, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers move apart (or together) from one spacing to another around the view's middle. */
    private static void pinch(ImageView map, float from, float to) {
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160 - from / 2, 200));
        // The shifted 1 puts pointer index 1 into the action, so this is the second finger coming
        // down; with from 100 the fingers sit at x 110 and 210.
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                160 - from / 2, 200, 160 + from / 2, 200));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160 - to / 2, 200, 160 + to / 2, 200));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                160 - to / 2, 200, 160 + to / 2, 200));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160 - to / 2, 200));
    }

    /**
     * Index 0 of the nine values is the x scale and index 2 the x translation.
     */
    private static float[] matrix(ImageView map) {
        float[] values = new float[9];
        map.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void lineMapZoomsWithinItsLimitsAndDrags() {
        ImageView map = start(MapActivity.class, null).findViewById(R.id.iv_map);
        assertEquals(0.2f, matrix(map)[0], 0.001f);
        // Spreading from 100 to 400 is a fourfold pinch, 0.2 × 4 = 0.8, and a second one stays at
        // 0.8, so 0.8 is the upper limit.
        pinch(map, 100, 400);
        assertEquals(0.8f, matrix(map)[0], 0.01f);
        pinch(map, 100, 400);
        assertEquals(0.8f, matrix(map)[0], 0.01f);

        float before = matrix(map)[2];
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 200));
        // A 50-pixel one-finger drag shifts the x translation by the same 50.
        assertEquals(before + 50, matrix(map)[2], 0.5f);

        // Closing from 400 to 20 would scale by 0.05, but the scale stops at the 0.2 lower limit.
        pinch(map, 400, 20);
        assertEquals(0.2f, matrix(map)[0], 0.001f);
    }

    @Test
    public void stationMapShowsTheStationMarker() {
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_map);
        // The map screen is built from the intent home started, so its lifecycle can be driven by
        // hand at the end.
        ActivityController<AMapActivity> controller = Robolectric.buildActivity(AMapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AMap map = ((MapView) controller.get().findViewById(R.id.map)).getMap();
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals("武汉", marker.getTitle());
        assertEquals("理工大华夏学院站", marker.getSnippet());
        assertEquals(30.466255, marker.getPosition().latitude, 1e-6);
        assertEquals(114.408577, marker.getPosition().longitude, 1e-6);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(16f, map.getCameraPosition().zoom, 0.01f);
        assertTrue(map.getUiSettings().isCompassEnabled());
        assertTrue(map.getUiSettings().isScaleControlsEnabled());
        // Runs the screen through pause, resume, stop and destroy after the checks.
        controller.pause().resume().pause().stop().destroy();
    }
}
