/*
 * Life-cycle states of a ManagedAsyncTask; a task moves forward through them only once.
 */
package com.lenovo.homecloud.asynctask;

public enum TaskStatus {
	PENDING, RUNNING, FINISHED
}
