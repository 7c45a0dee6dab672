/*
 * Records finger strokes as smoothed paths, keeps undo and redo history for them, erases strokes
 * crossed by an eraser gesture, measures their bounding box and saves the view as a JPEG.
 * `onTouchEvent` builds the coordinate list and `Path` of the stroke in progress. When the finger
 * lifts in pen mode, the stroke goes into the three live collections; in any other mode, stored
 * strokes it crosses are removed. Every lift empties the redo collections. `undo` and `redo` move
 * the newest key between the live and redo sets, and `onDraw` paints the stored strokes plus the
 * one in progress.
 */
package com.library.android.widget.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.library.android.widget.listener.HappHandWriteEventListener;
import com.library.android.widget.utils.HappPenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HappHandWriteView extends View {

    // 数据信息
    private Map<List<Float>, Paint> map = new HashMap<>();
    /**
     * Each stored stroke's `Path`, keyed by the same coordinate list as `map`. Touch, undo, redo,
     * erase and clear all change `map`, `paths` and `pointsList` together, so a key is in all
     * three or in none.
     */
    private Map<List<Float>, Path> paths = new HashMap<>();
    /**
     * Stroke keys in the order they were finished. The hash maps keep no order, so `undo` relies
     * on this list to find the newest stroke.
     */
    private ArrayList<List<Float>> pointsList = new ArrayList<>();

    // 备份数据信息
    private Map<List<Float>, Paint> redoMap = new HashMap<>();
    private Map<List<Float>, Path> redoPaths = new HashMap<>();
    /**
     * Redo stack: `redo` takes its last element first, and every finished gesture empties it.
     */
    private ArrayList<List<Float>> redoList = new ArrayList<>();

    /**
     * Coordinates of the gesture in progress, flattened so that x is at even indices and y at odd
     * ones.
     */
    private List<Float> points;
    /**
     * Non-null only between finger down and finger up; `onDraw` uses that to decide whether to
     * draw a live stroke.
     */
    private Path path;
    /**
     * Last accepted touch point, used both as the curve control point and for the 3-pixel movement
     * threshold.
     */
    private float preX, preY;

    // 签名最小矩形基点
    private float minX = -1f, maxX = -1f, minY = -1f, maxY = -1f;

    /**
     * Told after every finished gesture, whether it drew or erased.
     */
    private HappHandWriteEventListener happHandWriteEventListener;

    public HappHandWriteView(Context context) {
        super(context);
    }

    public HappHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HappHandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HappHandWriteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The setters store references, so after this call both views hold and change the very same
     * six collections.
     */
    public void copyDataToAnother(HappHandWriteView h) {
        // 数据信息
        h.setMap(this.map);
        h.setPaths(this.paths);
        h.setPointsList(this.pointsList);

        // 备份数据信息
        h.setRedoMap(this.redoMap);
        h.setRedoPaths(this.redoPaths);
        h.setRedoList(this.redoList);
    }

    public Map<List<Float>, Paint> getMap() {
        return map;
    }

    public void setMap(Map<List<Float>, Paint> map) {
        this.map = map;
    }

    public Map<List<Float>, Path> getPaths() {
        return paths;
    }

    public void setPaths(Map<List<Float>, Path> paths) {
        this.paths = paths;
    }

    public ArrayList<List<Float>> getPointsList() {
        return pointsList;
    }

    public void setPointsList(ArrayList<List<Float>> pointsList) {
        this.pointsList = pointsList;
    }

    public Map<List<Float>, Paint> getRedoMap() {
        return redoMap;
    }

    public void setRedoMap(Map<List<Float>, Paint> redoMap) {
        this.redoMap = redoMap;
    }

    public Map<List<Float>, Path> getRedoPaths() {
        return redoPaths;
    }

    public void setRedoPaths(Map<List<Float>, Path> redoPaths) {
        this.redoPaths = redoPaths;
    }

    public ArrayList<List<Float>> getRedoList() {
        return redoList;
    }

    public void setRedoList(ArrayList<List<Float>> redoList) {
        this.redoList = redoList;
    }

    public void setHappHandWriteEventListener(HappHandWriteEventListener happHandWriteEventListener) {
        this.happHandWriteEventListener = happHandWriteEventListener;
    }

    /**
     * Returns the same map as `getMap`.
     */
    public Map<List<Float>, Paint> getPoints() {
        return map;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // 点击时调用
            case MotionEvent.ACTION_DOWN:
                points = new ArrayList<>();
                points.add(x);
                points.add(y);
                path = new Path();
                path.moveTo(x, y);
                preX = x;
                preY = y;
                break;
            // 移动时调用
            case MotionEvent.ACTION_MOVE:
                // Moves under 3 pixels on both axes are dropped: from (10,10), a move to (12,11)
                // is ignored and one to (13,10) is kept.
                if (Math.abs(preX - x) >= 3f || Math.abs(preY - y) >= 3f) {
                    points.add(x);
                    points.add(y);
                    // The curve bends toward the previous point and ends halfway to the new one.
                    // From (10,10) to (20,30), the control point is (10,10) and the end is
                    // (15,20).
                    path.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);
                    preX = x;
                    preY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is stored in the coordinates but not added to the path.
                points.add(x);
                points.add(y);

                // Any mode other than "pen" makes the gesture an eraser.
                if (TextUtils.equals("pen", HappPenUtils.signConfig.getAnnotMode())) {

                    // Stroke width is the shared pen width times the scale factor. Storing a
                    // `Paint` copy means later changes to the pen paint do not restyle finished
                    // strokes.
                    Paint paint = new Paint(HappPenUtils.getPenPaint());
                    paint.setStrokeWidth(HappPenUtils.getPenPaint().getStrokeWidth() * HappPenUtils.signConfig.getScaleData());

                    Paint hPaint = new Paint(paint);
                    map.put(points, hPaint);
                    paths.put(points, path);
                    pointsList.add(points);

                } else {
                    erasePath(path);
                }

                // 清除备份，这是历史信息不用保存
                redoMap.clear();
                redoPaths.clear();
                redoList.clear();

                if (happHandWriteEventListener != null) {
                    happHandWriteEventListener.onSignEvent();
                }

                // Clearing the path stops `onDraw` from drawing a live stroke.
                path = null;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the following move and up events keep arriving
        // here.
        return true;
    }

    /**
     * True only when all three live collections hold something; `canRedo` applies the same test to
     * the redo set.
     */
    public boolean canUndo() {
        return !(map.isEmpty() || paths.isEmpty() || pointsList.isEmpty());
    }

    public boolean canRedo() {
        return !(redoMap.isEmpty() || redoPaths.isEmpty() || redoList.isEmpty());
    }

    public void redo() {
        if (!(redoMap.isEmpty() || redoPaths.isEmpty() || redoList.isEmpty())) {
            // The newest undone stroke is restored first, and its `Paint` and `Path` move back
            // under the same key.
            List<Float> points = redoList.get(redoList.size() - 1);
            if (points != null) {
                map.put(points, redoMap.remove(points));
                paths.put(points, redoPaths.remove(points));
                redoList.remove(points);
                pointsList.add(points);
                invalidate();
                return;
            }
        }

        // Redraws even when there was nothing to redo.
        invalidate();
    }

    public void undo() {
        // 撤销
        if (!(map.isEmpty() || paths.isEmpty() || pointsList.isEmpty())) {
            // The last key in `pointsList` is the newest stroke; it moves with its `Paint` and
            // `Path` onto the redo stack.
            List<Float> points = pointsList.get(pointsList.size() - 1);
            if (points != null) {
                redoMap.put(points, map.remove(points));
                redoPaths.put(points, paths.remove(points));
                pointsList.remove(points);
                redoList.add(points);
                invalidate();
                return;
            }
        }

        invalidate();
    }

    // 计算手写矩形x方向最小值与最大值
    public void checkMinMaxX() {
        // -1 means unset. Strokes with x values 5, 2 and 9 give `minX` 2 and `maxX` 9; with no
        // strokes, both stay -1.
        minX = -1;
        maxX = -1;
        for (int i = 0; i < pointsList.size(); i++) {
            List<Float> points = pointsList.get(i);
            // Starting at 0 and stepping by 2 visits only x values.
            for (int j = 0; j < points.size(); j += 2) {
                float x = points.get(j);
                // A real x of exactly -1 also counts as unset, so the next x replaces it.
                if (x < minX || minX == -1) {
                    minX = x;
                }

                if (x > maxX) {
                    maxX = x;
                }
            }
        }
    }

    // 计算手写矩形y方向最小值与最大值
    public void checkMinMaxY() {
        minY = -1;
        maxY = -1;
        for (int i = 0; i < pointsList.size(); i++) {
            List<Float> points = pointsList.get(i);
            // Starting at 1 and stepping by 2 visits only y values.
            for (int j = 1; j < points.size(); j += 2) {
                float y = points.get(j);
                if (y < minY || minY == -1) {
                    minY = y;
                }

                if (y > maxY) {
                    maxY = y;
                }
            }
        }
    }

    /**
     * The four bound getters return whatever the last `checkMinMaxX` or `checkMinMaxY` call found;
     * they do not recompute it.
     */
    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!paths.isEmpty()) {
            for (Map.Entry<List<Float>, Path> e : paths.entrySet()) {
                // Each stored stroke is drawn with the paint saved when it finished.
                Paint paint = map.get(e.getKey());
                canvas.drawPath(e.getValue(), paint);
            }
        }

        // The live stroke is drawn only in pen mode, with the current pen paint and scale, so
        // eraser gestures leave no visible trail.
        if (path != null && TextUtils.equals("pen", HappPenUtils.signConfig.getAnnotMode())) {
            Paint p = new Paint(HappPenUtils.getPenPaint());
            p.setStrokeWidth(HappPenUtils.getPenPaint().getStrokeWidth() * HappPenUtils.signConfig.getScaleData());
            canvas.drawPath(path, p);
        }

        super.onDraw(canvas);
    }

    // 橡皮擦
    private void erasePath(Path erasePath) {
        // Any stored stroke whose path overlaps the eraser path is removed whole, from all three
        // live collections.
        boolean isRepaint = false;
        Iterator<Map.Entry<List<Float>, Path>> entries = paths.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<List<Float>, Path> entry = entries.next();
            Path value = entry.getValue();

            // `op` changes the path it is called on, so each test uses a fresh copy of the eraser
            // path.
            Path path = new Path(erasePath);
            path.op(value, Path.Op.INTERSECT);
            if (!path.isEmpty()) {
                isRepaint = true;
                // Removing through the iterator keeps the loop going over the map it is changing.
                entries.remove();
                map.remove(entry.getKey());
                paths.remove(entry.getKey());
                pointsList.remove(entry.getKey());
            }
        }

        // Redraws only if some stroke was removed.
        if (isRepaint) {
            invalidate();
        }
    }

    /**
     * True while at least one stroke is stored; undoing every stroke makes it false again.
     */
    public boolean isDataModified() {
        return !map.isEmpty();
    }

    public void clear() {
        map.clear();
        paths.clear();
        pointsList.clear();
        redoMap.clear();
        redoPaths.clear();
        redoList.clear();
        invalidate();
    }

    public void saveCanvas(Context context, String savePath) {
        // Blank covers null, empty and whitespace-only. The default file is a timestamp-named JPEG
        // in a folder named after the package on external storage.
        if (StringUtils.isBlank(savePath)) {
            long t = System.currentTimeMillis();
            Date date = new Date(t);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strTime = simpleDateFormat.format(date);

            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
            savePath = dirPath + "/" + strTime + ".jpg";

            // `mkdir` creates only the last folder level.
            createDirectory(dirPath);
        }

        try {
            // The toast says the file was saved only once it is written; a failure says so.
            Bitmap drawingCache = getDrawingCache();
            drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(savePath)));
            Toast.makeText(context, "文件已保存到：" + savePath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "文件保存失败：" + savePath, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The result of `mkdir` is ignored and errors are only logged, so a missing folder shows up
     * later as a failed save.
     */
    private void createDirectory(String path) {
        try {
            File directory = new File(path);
            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch (Exception ex) {
            Log.i("error:", ex.toString());
        }
    }
}
