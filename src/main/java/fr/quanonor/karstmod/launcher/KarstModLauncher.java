/*
 * Runs the newest installed jar as a child process, then checks for an update on a background
 * thread. The repository comes from the system property karstmod.update.url, or a default. If an
 * update is installed with restart ticked, the running child is destroyed and the new jar is
 * launched.
 */
package fr.quanonor.karstmod.launcher;

import java.io.File;

import javax.swing.ImageIcon;

public class KarstModLauncher {
  
  public static void main(String[] args) {
    final String url = System.getProperty("karstmod.update.url", "https://www.updates.example/karstmod");
    
    new File("/Users/admin/git/codeModulaire/KarstMod_1.3.1c.jar").delete();
    
    final UpdatableApplication application = new UpdatableApplication("KarstModConfig", "KarstModConfig", "", url, new ImageIcon(KarstModLauncher.class.getResource("images/sokarst.png")));
            
    final Process process = application.launch(new String[] {KarstModLauncher.class.getName()});
    
    new Thread(() -> {
    
      if (application.update()) {
        
        process.destroy();
        
        application.launch(new String[] {KarstModLauncher.class.getName()});
      }
      
      }).start();
  }
}
