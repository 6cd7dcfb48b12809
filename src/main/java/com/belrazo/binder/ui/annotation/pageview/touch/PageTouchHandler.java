/*
 * Turns a stream of touch events into an incremental rotation angle between two fingers. DOWN
 * records the first pointer id; a POINTER_DOWN that brings the count to two records the second and
 * snapshots both positions. Each MOVE with exactly two known pointers computes the angle of their
 * joining line against the previous snapshot, stores it, updates the snapshot and notifies the
 * callback. Lifting a pointer clears the second id, so rotation pauses until another second finger
 * goes down.
 */
package com.belrazo.binder.ui.annotation.pageview.touch;

import android.view.MotionEvent;

public class PageTouchHandler {

    private TouchTrackerCallback listener;
    private int firstPointerId = -1;
    private int secondPointerId = -1;
    private float lastFirstX;
    private float lastFirstY;
    private float lastSecondX;
    private float lastSecondY;
    /**
     * Degrees turned since the previous handled move, not since the gesture began.
     */
    private float rotationAngle;

    public PageTouchHandler(TouchTrackerCallback listener) {
        this.listener = listener;
        firstPointerId = -1;
        secondPointerId = -1;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Tracks two pointers, keeps the previously handled pointer positions
        // and computes the rotation between them on every move

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {

                if (event.getPointerCount() == 2) {
                    secondPointerId = event.getPointerId(event.getActionIndex());

                    // When no first id was recorded but the second has id 1, the first finger is
                    // taken to be id 0.
                    if (firstPointerId == -1
                            && event.getPointerCount() == 2
                            && secondPointerId == 1) {
                        firstPointerId = 0;
                    }

                    if (firstPointerId != -1 && secondPointerId != -1) {
                        // findPointerIndex returns -1 for an id not in this event, and reading
                        // coordinates at -1 throws; clearing the id makes later moves skip until a
                        // new second finger resets state.
                        try {
                            int pointerIndex = event.findPointerIndex(firstPointerId);
                            lastFirstX = event.getX(pointerIndex);
                            lastFirstY = event.getY(event.findPointerIndex(firstPointerId));
                        } catch (Exception e) {
                            firstPointerId = -1;
                        }

                        try {
                            int secondPointerIndex =
                                    event.findPointerIndex(secondPointerId);
                            lastSecondX = event.getX(secondPointerIndex);
                            lastSecondY = event.getY(event.findPointerIndex(secondPointerId));
                        } catch (Exception e) {
                            secondPointerId = -1;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // If the first finger lifts, the second takes its place; either way the second
                // slot is emptied, and the stale snapshot is replaced at the next POINTER_DOWN.
                if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                    firstPointerId = secondPointerId;
                }

                secondPointerId = -1;

                break;
            }
            case MotionEvent.ACTION_UP: {
                firstPointerId = -1;

                break;
            }
            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() != 2) {
                    break;
                }

                if (firstPointerId == -1 || secondPointerId == -1) {
                    break;
                }

                {
                    int firstPointerMoveIndex = event.findPointerIndex(firstPointerId);
                    float firstPointerX = event.getX(firstPointerMoveIndex);
                    float firstPointerY = event.getY(event.findPointerIndex(firstPointerId));

                    float secondPointerX =
                            event.getX(event.findPointerIndex(secondPointerId));
                    float secondPointerY =
                            event.getY(event.findPointerIndex(secondPointerId));

                    // The second pointer is passed in the "first" slots, so the measured line
                    // points from the first finger to the second.
                    rotationAngle = computeAngle(lastSecondX,
                            lastSecondY,
                            lastFirstX,
                            lastFirstY,
                            secondPointerX,
                            secondPointerY,
                            firstPointerX,
                            firstPointerY);

                    // Overwriting the snapshot makes the next move report only the further change.
                    lastSecondX = secondPointerX;
                    lastSecondY = secondPointerY;
                    lastFirstX = firstPointerX;
                    lastFirstY = firstPointerY;

                    if (listener != null) {
                        listener.onRotate(this);
                    }

                }

                break;
        }

        // Returns true for every event, whatever its action.
        return true;
    }

    private float computeAngle(float xFirstBegin, float yFirstBegin, float xSecondBegin,
            float ySecondBegin, float xFirstEnd, float yFirstEnd, float xSecondEnd,
            float ySecondEnd) {
        // Difference of the start and end line angles; atan2 differences lie within (-360, 360)
        // degrees before normalizing.
        float rotation = ((float) Math.toDegrees((float) Math
                .atan2(yFirstBegin - ySecondBegin, xFirstBegin - xSecondBegin) - (float) Math
                        .atan2(yFirstEnd - ySecondEnd, xFirstEnd - xSecondEnd))) % 360;
        float rotationNormal = rotation;
        // Brought into [-180, 180]: for example, a start angle of 170 and an end of -170 give 340,
        // reported as -20; a line turning from +x to +y gives 0 - 90 = -90.
        if (rotation < -180.f) {
            rotationNormal += 360.f;
        } else if (rotation > 180.f) {
            rotationNormal -= 360.f;
        }
        return rotationNormal;
    }

    // notified whenever a two-pointer move updates the rotation angle
    public interface TouchTrackerCallback {

        /**
         * Receives the handler itself so the listener can read getRotationAngle.
         */
        void onRotate(PageTouchHandler tracker);
    }

}
