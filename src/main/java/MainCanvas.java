/*
 * Runs the start screens on a full-screen GameCanvas with its own thread. start() creates the
 * thread, and run() loops while that thread is still the current one, so stop() or finishing ends
 * the loop by clearing the thread field. Each pass renders a frame from the screen's paintSplash,
 * or a pending message, and advances frames on a timer or on key presses. keyPressed and the timer
 * step share the canvas lock. When the last frame is passed, app.onSplashFinished() is called once
 * from the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * Full screen canvas that renders the start screens in a loop.
 */
public final class MainCanvas extends GameCanvas implements Runnable{
    
    
    private static AppConfig         app;
    private static Item         screen;
    private static volatile java.lang.Thread    thread = null;    
    private static Graphics             g;

    public MainCanvas( AppConfig wmaApp, Item screen )
    {    

        super(false);

        setFullScreenMode( true );
        app       = wmaApp;
        // app and screen are static, so a second canvas replaces the references the first one
        // uses.
        this.screen = screen;
    }


    // Start the draw loop
    public final synchronized void start()
    {        

        // keyPressed and pointerPressed measure their short input delay from this time.
        AppConfig.startTime = java.lang.System.currentTimeMillis();

        // Construct and call the thread's start() method.
        thread = new java.lang.Thread( this );
        // Starting the frame clock here lets the first frame's display time and the 500 ms startup
        // delay count from start().
        lastFrameTime = System.currentTimeMillis();
        thread.start(); 
    }


    // Stop the draw loop
    public synchronized final static void stop()
    {
        // Clearing the field makes run() leave its loop at the next check, without interrupting
        // the thread.
        thread = null;
        screen.onBlur();
    }


    private static Thread runnerThread = null; // The thread being ran.

    // Keep the canvas in a loop and consistenly render new frames at set intervals
    public final void run()
    {
        runnerThread = Thread.currentThread();

        try{
            // A new start() replaces thread, so an older runner exits at its next check even if it
            // was never stopped.
            while(runnerThread == thread)
            {
                          if( this.isShown())
                          {
                                  renderFrame();

                                  // All frames have been rendered
                                  if(finished)
                                  {    
                                    // Clearing thread first ends the loop after this pass, so
                                    // onSplashFinished runs only once.
                                    thread = null;  app.onSplashFinished(); 
                                  }
                          }

                          // The short sleep yields between frames; nothing is drawn while the
                          // canvas is hidden.
                          java.lang.Thread.sleep(2);
            }

        }catch(Exception e){ e.printStackTrace();}

        runnerThread = null;
    }

    /**
     * Set when the frame after the last one is requested. run() then stops the loop.
     */
    private static boolean finished = false;
    private static int frame        = 0;
    /**
     * While true, the timer does not advance. On frame 0 only the left soft key (continue) or the
     * right one (quit) acts.
     */
    public static boolean paused   = false;
    private static int numFrames;

    public static long   lastFrameTime;
    public static long   duration     = 3500;
    public static boolean exiting             = false ;
    public static boolean startupDone       = false ;
    public static boolean manualTurns         = true;
    public static String message         = "";
    public static String messageTitle         ;
    public static boolean messageShown           = false;
    
    // Render one frame of the start screens.
    private void renderFrame()
    {
        if( g == null ){  g = getGraphics();}

        // Layout is recomputed whenever the canvas size differs from the stored screen size, for
        // example after rotation or on the first frame.
        if( AppConfig.screenWidth != getWidth() || AppConfig.screenHeight != getHeight())
        {
            AppConfig.screenWidth  = getWidth();
            AppConfig.screenHeight = getHeight();

            AppConfig.relayout();
        }

        // A message shown by keyPressed when exiting replaces the start screens until
        // AppConfig.busy is set.
        if( this.messageShown && !AppConfig.busy){
            app.paintBackground( g );
            g.setColor(  AppConfig.textColor );
            g.setFont(  AppConfig.font );
            AppConfig.drawText( g, message, AppConfig.screenWidth/2 , 0, AppConfig.screenWidth, AppConfig.screenHeight - ActiveLoader.lineHeight , lastKeyCode, true, 1, 0  );
            app.paintFooter(g, messageTitle, "");
        }
        else{
            numFrames = screen.paintSplash( g, AppConfig.screenHeight , frame );


        }

        flushGraphics();

        // app.onStartup() runs once, on the first frame more than 500 ms after start().
        if(!startupDone && java.lang.System.currentTimeMillis() - lastFrameTime > 500)
        {
            startupDone = true;
            app.onStartup();
            lastFrameTime = java.lang.System.currentTimeMillis();
        }

         // Advance to the next start screen once its display time has passed. Under the lock
         // keyPressed holds, so a key and the timer cannot both advance the same frame.
         synchronized(this){
         // For example, with duration 3500 a frame advances 3.5 seconds after lastFrameTime.
         // Nothing advances while a message is shown, the app is busy or the screens are paused.
         // Reaching numFrames sets finished instead.
         if(( manualTurns  ||  numFrames == -1) && !messageShown && !AppConfig.busy && !paused && lastFrameTime + duration < java.lang.System.currentTimeMillis()){

            if( frame < numFrames )
            {

                    frame ++;

                    lastFrameTime = java.lang.System.currentTimeMillis();
            }
            else {
             finished = true; }
        }
         }

     }


    /**
     * -1 means no key has been translated yet; the message text is drawn with this value.
     */
    private static int lastKeyCode = -1;
    public final synchronized void keyPressed( final int keyCode )
    {
        if(AppConfig.busy){return;}
      try
      {
          // Remember the translated key code for the message text.
          if(keyCode < 0 ){ lastKeyCode = AppConfig.translateKey( this, keyCode); }
      } catch(Exception e){}
      try
      {


            // Ignore keys right after the start.
            if(java.lang.System.currentTimeMillis() - AppConfig.startTime > 50 && !AppConfig.busy)
            {
                // The first frame is shown and a key is pressed to end the frame
                if(frame == 0 && paused )
                {    
                   // Start, also update time Stamp
                    if(AppConfig.translateKey(this, keyCode) == -6 ){  paused = false; frame ++; lastFrameTime = java.lang.System.currentTimeMillis(); }

                    // Exit app
                    else if(AppConfig.translateKey(this, keyCode) == -7 ){ app.quit();}
                }
                else if(frame < numFrames )
                {

                    // Advancing resets lastFrameTime, so the new frame gets its full display time
                    // before the timer moves on.
                    frame ++;

                    lastFrameTime = java.lang.System.currentTimeMillis();
                }
                // Show the pending message or finish the start screens
                else
                {

                    // With exiting set, the last key shows the message once instead of finishing;
                    // a later key then finishes.
                    if(exiting)
                    {
                        messageShown = true;
                        exiting = false;
                    }
                    else
                    {
                       finished = true;
                    }
                }
            }

       }catch(Exception ioe){ ioe.printStackTrace();}


    }



    public final synchronized void pointerPressed( final int x,final int y )
    {

        // Touches in the first 100 ms are ignored. The rest become key codes that go through
        // keyPressed, including its busy and delay checks.
        if(java.lang.System.currentTimeMillis() - AppConfig.startTime > 100 )
        {
            // Soft keys if the bottom area (command bar) is touched
            if(y > this.getHeight() - 30)   { if(x < this.getWidth()/2 ){ keyPressed(-6);} else{ keyPressed(-7);}}
            // Otherwise treat as select
            else{ keyPressed(-5); }
        }
    }

}
