/*
 * Offers the user the newer version of the application in a modal dialog and, if accepted,
 * downloads that version's jar into the local jar directory. "Update now" starts a worker thread
 * running load(), which streams the jar into a temporary file named "download" and sends
 * percentage events that setProgress hands to the event thread. On success it renames the file to
 * the versioned jar name and records the restart checkbox. Cancelling sets fWaiting, so the worker
 * blocks on fLockObject before its next write while doCancel asks for confirmation. Because the
 * dialog is modal, the caller's setVisible(true) returns only once the dialog is hidden;
 * restartRequested is read after that.
 */
package fr.quanonor.karstmod.launcher;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JUpdateDialog extends JDialog {

  /**
   * Property name of the progress events the download loop sends to the listener built in load().
   */
  private static final String PERCENT = "percent";

  final JProgressBar fProgressBar;
  final JLabel fLabel;

  private final UpdatableApplication fApplication;
  private final JButton fYesButton;
  private final JButton fLaterButton;
  private final Action fCancelAction;

  /**
   * Monitor for fWaiting: the download loop waits on it, and doCancel and the Update action notify
   * it.
   */
  private final Object fLockObject = new Object();
  private final JCheckBox fCbRestart;

  /**
   * doCancel sets this to true on the event thread without taking the lock, so volatile makes the
   * write visible to the worker, which checks it before each write.
   */
  private volatile boolean fWaiting = false;
  /**
   * Stays null until Update is pressed, which lets windowClosing tell whether a download may be
   * running.
   */
  private Thread fLoadingThread;
  /**
   * Set only after a successful rename, so a failed or cancelled download leaves it false.
   */
  private boolean fRestartRequested;

  public JUpdateDialog (final UpdatableApplication pApplication) {

    fApplication = pApplication;

    fRestartRequested = false;

    setModal(true);
    setTitle (pApplication.getDisplayName() + " Updater");

    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(final WindowEvent pE) {
        // Closing the window during a download goes through the cancel confirmation; otherwise the
        // JVM exits.
        if ((fLoadingThread != null) && fLoadingThread.isAlive()) {
          doCancel();
        } else {
          System.exit (0);
        }
      }
    });

    setAlwaysOnTop(true);
    setLocationRelativeTo (null);

    setLayout (new GridBagLayout());

    fProgressBar = new JProgressBar ();
    fLabel = new JLabel ("A new version of " + fApplication.getDisplayName() + " is available : " + fApplication.getLatestVersion() + ".");
    fYesButton = new JButton ("Update now");
    fLaterButton = new JButton ("Remind me later");

    fCbRestart = new JCheckBox ("Restart application");
    fCbRestart.setSelected(true);

    // Row 0 holds the icon and the message, row 1 the restart checkbox, row 2 the progress bar and
    // row 3 the buttons, with Later in column 1 and Update in column 2.
    final GridBagConstraints constraints = new GridBagConstraints ();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.PAGE_START;
    constraints.fill = GridBagConstraints.BOTH;

    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    constraints.weighty = 1.0d;
    constraints.weightx = 1.0d;
    constraints.insets = new Insets (10, 20, 10, 10);
    constraints.ipadx = 0;
    constraints.ipady = 0;

    add (new JLabel (fApplication.getIcon()), constraints);

    constraints.gridx = 1;
    constraints.gridwidth = 2;
    add (fLabel, constraints);

    constraints.insets = new Insets (0, 0, 10, 10);
    constraints.gridy = ++constraints.gridy;
    constraints.gridx = 0;
    add (new JLabel (" "), constraints);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    add (fCbRestart, constraints);

    constraints.gridy = ++constraints.gridy;
    constraints.gridx = 0;
    add (new JLabel (" "), constraints);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    add (fProgressBar, constraints);

    constraints.insets = new Insets (10, 10, 10, 10);
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridy = ++constraints.gridy;
    constraints.gridwidth = 1;
    add (fLaterButton, constraints);

    constraints.gridx = ++constraints.gridx;
    add (fYesButton, constraints);

    fProgressBar.setVisible (false);
    fProgressBar.setStringPainted(true);

    // Turns the dialog into download mode: reveals the bar, hides Later and makes the same button
    // the Cancel action before starting the worker.
    fYesButton.setAction(new AbstractAction("Update now") {

      public @Override void actionPerformed(final ActionEvent pEvent) {
        
        fProgressBar.setVisible (true);
        fLaterButton.setVisible (false);
        fYesButton.setAction (fCancelAction);

        fLabel.setText ("Downloading version " + fApplication.getLatestVersion() + " of " + fApplication.getDisplayName() + "...");
        // Clears the pause flag under the lock before the worker starts, so the worker's first
        // check does not block.
        synchronized (fLockObject) {
          fLockObject.notifyAll();
          fWaiting = false;
        }

        fLoadingThread = new Thread (() -> load());
        
        fLoadingThread.start();
      }
    });

    // Ends the whole JVM, from a new thread rather than from the event thread.
    fLaterButton.addActionListener(pEvent -> new Thread (() -> System.exit (0)).start());

    // Assigned after the Update action that uses it; that action reads the field only when
    // clicked, by which time it is set.
    fCancelAction = new AbstractAction("Cancel") {

      public @Override void actionPerformed(final ActionEvent pEvent) {

        doCancel();
      }
    };

    pack();
    
    fProgressBar.setVisible (false);
  }

  /**
   * Runs on the worker thread. On success it hides the dialog, which releases the modal setVisible
   * in the caller. On any exception, such as a failed connection, temp file creation or rename, it
   * shows a red error and turns the button into OK, which hides the dialog.
   */
  public void load() {
    
    try {
      load (pEvt -> setProgress ((Integer) pEvt.getNewValue()));
      
      SwingUtilities.invokeLater(() -> setVisible (false));
    } catch (final Exception ex) {
      SwingUtilities.invokeLater(() -> {
      fLabel.setText("Error loading new version.");
      fLabel.setForeground(Color.RED);
      
      fYesButton.setAction(
        new AbstractAction("OK") {
      
          public void actionPerformed(final ActionEvent pEvent) {
      
            setVisible(false);
          }
        }
      );
      });
    }
  }

  /**
   * Disables Cancel so it cannot be re-entered and pauses the worker while the confirmation is
   * shown. On Yes, fWaiting stays true and the thread is interrupted, so the worker's next wait
   * throws InterruptedException and load ends in its error branch. On No, the flag is cleared and
   * the worker is woken.
   */
  private void doCancel() {
    
    fCancelAction.setEnabled(false);
    
    fWaiting = true;
    final int confirm = JOptionPane.showConfirmDialog(JUpdateDialog.this, "Cancel update ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (confirm == JOptionPane.YES_OPTION) {
      fLoadingThread.interrupt();
      setVisible (false);
    } else {
      synchronized (fLockObject) {
        fWaiting = false;
        fLockObject.notifyAll();
        fCancelAction.setEnabled(true);
      }
    }
  }
  
  /**
   * The jar is written to a temporary file and renamed to the versioned name only after the whole
   * stream has been read, so a partial download never takes the target name.
   */
  private void load (final PropertyChangeListener pListener) throws Exception {

    final File cible = new File(fApplication.getLocalJarDir(), fApplication.jarFileName(fApplication.getLatestVersion()));
    final File tmp = new File(fApplication.getLocalJarDir(), "download");

    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      final URL urlLatest = new URL(fApplication.getURL(fApplication.getLatestVersion()));
      URLConnection urlConnection = urlLatest.openConnection();
      
      // Without Content-Length, filesize stays -1, no progress events are sent and the bar stays
      // at 0.
      final List<String> values = urlConnection.getHeaderFields().get("Content-Length");

      int filesize = -1;

      if ((values != null) && !values.isEmpty()) {
        final String sLength = values.get(0);
        if (sLength != null) {
          // A value that is not a number, or that exceeds Integer.MAX_VALUE, throws here and ends
          // in the error branch of load().
          filesize = Integer.parseInt(sLength);
        }
      }

      inputStream = urlConnection.getInputStream();

      // Removes a leftover temporary file from an earlier run; if a new one still cannot be
      // created, the download aborts.
      if (tmp.exists()) {
        tmp.delete();
      }

      if (!tmp.createNewFile()) {
        throw new Exception ("Unable to create temporary file " + tmp);
      }

      tmp.deleteOnExit();

      outputStream = new FileOutputStream(tmp);
      final byte[] buffer = new byte[4096];

      int nbLecture;
      int nbRead = 0;

      while ((nbLecture = inputStream.read(buffer)) > 0) {
        
        // Pause the download while the cancel confirmation is shown
        synchronized (fLockObject) {
          while (fWaiting) {
            fLockObject.wait();
          }
        }

        outputStream.write (buffer, 0, nbLecture);

        nbRead += nbLecture;
        if (filesize != -1) {
          // 100L keeps the product in long arithmetic, because 100 * nbRead would overflow an int
          // beyond about 21 MB. For example, 2048 bytes read of 8192 gives 25.
          pListener.propertyChange(new PropertyChangeEvent (this, PERCENT, null, (int) ((100L * nbRead) / filesize)));
        }
      }

      // The stream is closed and nulled before the rename, so the finally block does not close it
      // a second time.
      outputStream.close();
      outputStream = null;

      if (!tmp.renameTo (cible)) {
        throw new Exception ("Unable to rename " + tmp + " to " + cible);
      }

      // Read only on the success path, after the new jar is in place.
      fRestartRequested = fCbRestart.isSelected();

    } finally {
      // Close failures are ignored, so they cannot replace an exception already propagating from
      // the try block.
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (final Exception ex) {
        }
      }

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final Exception ex) {
        }
      }
    }
  }

  /**
   * Runs at once on the event thread and is queued from any other thread, so workers may call it.
   */
  public void setText (final String pText) {

    final Runnable r = () -> fLabel.setText(pText);

    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  public void setIndeterminate (final boolean pIndeterminate) {

    fProgressBar.setIndeterminate(pIndeterminate);
  }

  /**
   * Shows the value as both bar position and text; for example, 25 becomes "25%".
   */
  public void setProgress (final int pValue) {

    final Runnable r = () -> {
      fProgressBar.setValue(pValue);
      fProgressBar.setString(pValue + "%");
    };

    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }
  
  /**
   * Meaningful only once the modal dialog has returned from setVisible.
   */
  public boolean restartRequested () {
    
    return fRestartRequested;
  }
}
