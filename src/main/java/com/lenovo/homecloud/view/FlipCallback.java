/*
 * Receives a flip request: a direction plus start and end rotation angles.
 */
package com.lenovo.homecloud.view;

public interface FlipCallback {
	void onFlip(int direction, float fromDegrees, float toDegrees);
}
