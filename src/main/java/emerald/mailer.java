package emerald;

public final class mailer {
  boolean packFrame = false;

  /**Construct the application*/
  private mailer() {
    MailClient frame = new MailClient();
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame)
      frame.pack();
    else
      frame.validate();
    frame.setSize( frame.mailerCfg.getMainWindowSize().width, frame.mailerCfg.getMainWindowSize().height );
    frame.setLocation( frame.mailerCfg.getMainWindowLocation() );
    frame.setVisible( true );
    frame.buildFoldersTree( false );
    frame.enableMessageItems( false );
    // With no account of any kind loaded, the user is asked to create one, and the program exits
    // if the user still has none.
    if( frame.accounts.isEmpty() ) {
      /* IN CASE THE USER HAS NO ACCOUNT IN THE CONFIGURATION FILE, WE ASK HIM TO
         CREATE A NEW ONE */
      frame.createAccount( false );
      if( frame.accounts.isEmpty() ) System.exit( 0 );
    }  
    // The frame's own thread starts only after an account exists.
    new Thread( frame ).start();
  }

  /**Main method*/
  public static void main(String[] args) {
    new mailer();
  }
}
