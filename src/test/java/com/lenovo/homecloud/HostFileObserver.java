/*
 * Replaces FileObserver's constructor and watch calls with a java.nio WatchService on the given
 * folders, read by a daemon thread that turns each create, modify and delete into the matching
 * FileObserver event. startWatching opens the service and starts the thread, and stopWatching
 * closes the service, which ends the thread. A file created or modified gets CLOSE_WRITE once a
 * 200 ms poll passes with no events at all. Events outside the constructor's mask are dropped
 * before onEvent.
 */
package com.lenovo.homecloud;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The kernel's file events as Android hands them to a FileObserver, on its own thread: CREATE,
 * MODIFY and DELETE of a watched folder's entries, and CLOSE_WRITE once a written file's writer is
 * done (here: no more writes for 200 ms), which Robolectric's own shadow never sends.
 */
@Implements(FileObserver.class)
public class HostFileObserver {

	@RealObject
	private FileObserver observer;
	private final List<File> folders = new ArrayList<>();
	private int mask;
	private WatchService watch;

	@Implementation
	protected void __constructor__(List<File> files, int mask) {
		folders.addAll(files);
		this.mask = mask;
	}

	@Implementation
	protected synchronized void startWatching() throws IOException {
		// A second start while watching does nothing, so only one thread delivers.
		if (watch != null) {
			return;
		}
		watch = FileSystems.getDefault().newWatchService();
		for (File folder : folders) {
			// Entries that are not folders are not registered, so they yield no events.
			if (folder.isDirectory()) {
				folder.toPath().register(watch, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE);
			}
		}
		// The thread keeps its own service, so a stop followed by a new start never hands it the
		// new one.
		WatchService events = watch;
		Thread thread = new Thread(() -> deliver(events), "FileObserver");
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected synchronized void stopWatching() throws IOException {
		if (watch != null) {
			watch.close();
			watch = null;
		}
	}

	private void deliver(WatchService events) {
		Set<String> written = new LinkedHashSet<>();
		try {
			while (true) {
				WatchKey key = events.poll(200, TimeUnit.MILLISECONDS);
				if (key == null) {
					// A whole quiet poll ends the writes; e.g. a file modified twice in one burst
					// gets a single CLOSE_WRITE.
					for (String name : written) {
						send(FileObserver.CLOSE_WRITE, name);
					}
					written.clear();
					continue;
				}
				for (WatchEvent<?> event : key.pollEvents()) {
					String name = ((Path) event.context()).toString();
					if (event.kind() == ENTRY_DELETE) {
						// A deleted file gets no CLOSE_WRITE later.
						written.remove(name);
						send(FileObserver.DELETE, name);
					} else {
						send(event.kind() == ENTRY_CREATE ? FileObserver.CREATE : FileObserver.MODIFY, name);
						written.add(name);
					}
				}
				// Without reset the key stops queuing events for that folder.
				key.reset();
			}
		} catch (InterruptedException | ClosedWatchServiceException e) {
			// stopped watching
		}
	}

	private void send(int event, String name) {
		if ((mask & event) != 0) {
			observer.onEvent(event, name);
		}
	}
}
