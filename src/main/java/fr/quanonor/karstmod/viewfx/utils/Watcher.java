/*
 * Watches the file named by a string property and runs a callback when that file is modified. Each
 * time the property changes to an existing path, the previous watch is shut down. A new watch
 * service is then registered for modifications on the file's parent directory and polled by a task
 * in a fresh thread pool. Events naming the watched file run the callback on that pool thread, not
 * on the JavaFX thread. stop only sets a flag that the polling loop checks.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.StringProperty;

public class Watcher {

  private volatile boolean fStopped;
  private ExecutorService fExecutorService = null;
  private WatchService    fWatchService    = null;

  @SuppressWarnings("unchecked")
  public Watcher(StringProperty pPathnameProperty, Runnable pRunnable) throws Exception {
    pPathnameProperty.addListener((pObservable, pOldValue, pNewValue) -> {
      // Null or nonexistent paths are ignored and leave any current watch running.
      if (pNewValue != null && new File(pNewValue).exists()) {

        try {
          stopServices();
          fStopped = false;
          fExecutorService = Executors.newCachedThreadPool();
          FileSystem fs = FileSystems.getDefault();
          fWatchService = fs.newWatchService();
          Map<WatchKey, Path> keys = new ConcurrentHashMap<>();
          // Local copies tie the task to its own service and pool, so replacing the fields on the
          // next path change can't make it close the new ones.
          WatchService watchService = fWatchService;
          ExecutorService executorService = fExecutorService;
          Path watched = fs.getPath(pNewValue).toAbsolutePath();

          fExecutorService.submit(() -> {
            while (true) {
              // Checked once per loop, so stop takes effect at the latest when the current
              // 2-second poll times out.
              if (fStopped || Thread.interrupted()) {
                break;
              }

              // wait for key to be signaled
              WatchKey key;
              try {
                key = watchService.poll(2, TimeUnit.SECONDS);
              } catch (InterruptedException | ClosedWatchServiceException e) {
                // A closed service or an interrupted thread, both caused by stopServices, ends the
                // loop here.
                break;
              }

              if (key == null) {
                continue;
              }

              Path path = keys.get(key);

              for (WatchEvent<?> watchEvent : key.pollEvents()) {
                WatchEvent<Path> ev = (WatchEvent<Path>) watchEvent;
                Path fileName = ev.context();

                // Event names are relative to the watched directory; comparing with the watched
                // file ignores other files there.
                Path child = path.resolve(fileName);

                if (child.equals(watched)) {
                  pRunnable.run();
                }
              }

              // IMPORTANT: The key must be reset after processed
              boolean valid = key.reset();
              // A key turns invalid when its directory can no longer be watched; with only the
              // parent registered, the map empties and the loop ends.
              if (!valid) {
                keys.remove(key);

                // all directories are inaccessible
                if (keys.isEmpty()) {
                  break;
                }
              }
            }
            try {
              watchService.close();
            } catch (IOException e) {
              // do nothing
            }
            executorService.shutdownNow();
          });

          // Registration happens after the task starts; until it does, polls simply time out.
          register(watched.getParent(), keys);

        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void stopServices() {
    if (fExecutorService != null) {
      try {
        // Closing the service makes a waiting poll throw, and shutdownNow interrupts the task;
        // either ends the previous polling loop.
        fWatchService.close();
      } catch (Exception e) {
        // do nothing
      }
      fExecutorService.shutdownNow();
    }
  }

  private void register(Path dir, Map<WatchKey, Path> keys) throws IOException {
    WatchKey key = dir.register(fWatchService, StandardWatchEventKinds.ENTRY_MODIFY);
    keys.put(key, dir);
  }

  public void stop() {
    fStopped = true;
  }
}
