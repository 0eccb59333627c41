/*
 * Finds locally installed jars named program name, underscore, version, ".jar", picks the highest
 * version, and reads the newest published version from the repository. The constructor fetches the
 * remote version once. launch rescans the directory each time, so a jar just downloaded by
 * update() is the one started next.
 */
package fr.quanonor.karstmod.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

public class UpdatableApplication {
  
  private final String fProgramName;
  private final String fDisplayName;
  private final String fRepositoryURL;
  private final Icon fIcon;
  private final String fLatestVersion;
  private final File fLocalJarDir;
  private String fCurrentVersion;
  
  public UpdatableApplication (final String pName, final String pDisplayName, final String pJarDir, final String pRepositoryURL, final Icon pIcon) {
    
    fProgramName = pName;
    fDisplayName = pDisplayName;
    fRepositoryURL = pRepositoryURL;
    fIcon = pIcon;
    
    fLocalJarDir = new File (System.getProperty("user.dir"), pJarDir);
    
    fCurrentVersion = findCurrentVersion();
    
    // Network request made during construction; a null result disables update().
    fLatestVersion = latestVersion();
  }
  
  /**
   * Builds "java -jar <absolute jar path>" followed by pArgs, for example four elements for one
   * argument. The child shares this process's console. Returns null if no jar is found or the
   * process cannot start.
   */
  public Process launch (final String[] pArgs) {
    
    fCurrentVersion = findCurrentVersion();

    if (fCurrentVersion == null) {
      return null;
    }
    
    int n = 0;
    
    if (pArgs != null) {
      n = pArgs.length;
    }
    
    final String[] args = new String [3+n];
    
    args[0] = "java";
    args[1] = "-jar";
    args[2] = new File(fLocalJarDir, jarFileName(fCurrentVersion)).getAbsolutePath();
    
    if (n > 0) {
      System.arraycopy (pArgs, 0, args, 3, n);
    }
    
    try {
      return new ProcessBuilder(args).inheritIO().start();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return null;
  }
  
  public String jarFileName (final String pVersionNumber) {
    
    return fProgramName + "_" + pVersionNumber + ".jar";
  }
  
  private String findCurrentVersion() {
    
    // For a program named "KarstModConfig", the file "KarstModConfig_1.3.2.jar" yields group
    // "1.3.2". If the directory cannot be listed, listFiles returns null without calling the
    // filter, and the method returns null.
    final Pattern jarPattern = Pattern.compile(fProgramName + "_(.+)\\.jar");
    
    final List<String> versions = new ArrayList<>();
    
    // The filter only collects the version numbers; no file is actually returned
    fLocalJarDir.listFiles((pDir, pName) -> {
      
      final Matcher m = jarPattern.matcher(pName);
      if (m.matches()) {
        final String version = m.group(1);
        versions.add(version);
      }
      
      return false;
    });
    
    if (!versions.isEmpty()) {
      // Ascending order puts the highest version last.
      Collections.sort(versions, UpdatableApplication::compareVersions);
      return versions.get(versions.size() - 1);
    }
    
    return null;
  }
  
  /**
   * Compares dot-separated parts in order. Two numeric parts are compared as BigInteger, so "1.10"
   * is above "1.9"; other pairs are compared as strings, so "1c" is above "1". If all shared parts
   * are equal, the version with more parts is higher, so "1.3" is below "1.3.1".
   */
  private static int compareVersions (final String pA, final String pB) {
    final String[] a = pA.split("\\.");
    final String[] b = pB.split("\\.");
    for (int i = 0; i < Math.min(a.length, b.length); i++) {
      final int c;
      if (a[i].matches("\\d+") && b[i].matches("\\d+")) {
        c = new BigInteger(a[i]).compareTo(new BigInteger(b[i]));
      } else {
        c = a[i].compareTo(b[i]);
      }
      if (c != 0) {
        return c;
      }
    }
    return Integer.compare(a.length, b.length);
  }
  
  /**
   * Returns the first line of repository URL + "/latest", or null on any exception or an empty
   * body.
   */
  private String latestVersion () {
    
    try {
      final URL urlLatest = new URL(fRepositoryURL + "/latest");
      try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlLatest.openStream()))) {
        return bufferedReader.readLine();
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Shows the dialog only when both versions are known and the remote one is strictly newer.
   * setVisible blocks, because the dialog is modal, until the download ends or is dismissed. The
   * restart flag is read before dispose.
   */
  public boolean update () {
    
    if ((fLatestVersion != null) && (fCurrentVersion != null) && (compareVersions(fLatestVersion, fCurrentVersion) > 0)) {
      
      JUpdateDialog updateDialog = new JUpdateDialog (this);
      updateDialog.setVisible(true);
      boolean res = updateDialog.restartRequested();
      updateDialog.dispose();
      
      return res;
    }
    
    return false;
  }

  /**
   * The download address is the repository URL, a slash and the jar file name for that version.
   */
  public String getURL (final String pVersionNumber) {
    return fRepositoryURL + "/" + jarFileName(pVersionNumber);
  }

  public String getDisplayName () {
    return fDisplayName;
  }

  public String getProgramName () {
    return fProgramName;
  }
  
  public Icon getIcon () {
    return fIcon;
  }

  public String getLatestVersion () {
    return fLatestVersion;
  }
  
  public String getRepositoryURL () {
    return fRepositoryURL;
  }

  public File getLocalJarDir () {
    return fLocalJarDir;
  }
}
