/*
 * Shows a loading screen with a spinner while a request is pending, and turns the response into
 * data, a server notice or an error. request() stores the whole request in static fields, sends it
 * through Item.screen.sendRequest and moves to state 4. onResponse() later reads a notice flag; a
 * notice moves to state 6, and anything else goes to parse(), which subclasses override. Any
 * failure calls retryHost(), which walks the host list, fetches a new list once, and finally shows
 * state 5. The spinner is a callSerially chain started from paint() and ended by the run()
 * condition.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Item implements Runnable {
	public static boolean autoReconnect = true;
        public static boolean useSession                  = true;
        public static String servletUrl                   = "/AppServlet/ClientServlet?";
        /**
         * Replaced by the host list response. ipIndex selects the host used to prefix relative
         * queries.
         */
        public static String[] hostsStatic                = {"media.example"};
        private static int ipIndex                        = 0; 
        /**
         * Set once the host list has been requested; nothing in this class clears it, so only one
         * list fetch happens per run.
         */
        private static boolean fetchedHostList            = false;
        public static int activeColor                     = 0xFF0000;
        public static int idleColor                       = 0x0000FF;
        public static String link                          = "";
        public static String noticeText                    = "";
        public static String url                   ;
        public static String urlServlet             ;
        public static byte[] requestBody            ;
        public static int lastRequestId             ;
        /**
         * Set in paint() and used by run(), so the spinner needs at least one state-4 paint before
         * it can draw.
         */
        private static int  spinnerY                ;
        /**
         * Cached from the first state-4 paint. drawSpinner draws through it outside paint() calls.
         */
        private static Graphics g                   ;
        public static boolean paintDraw               = false;
        private static int State                  ;
        private static int keyCodeLast               = 0;
        private static boolean forceExit            = false;
        /**
         * Holds the response stream positioned just after the notice fields, so the right soft key
         * in state 6 can still parse the rest.
         */
        private static DataInputStream savedDis     = null;
        private static String[] savedCookies        = null;
        private static String[][] requestCookies    = null; // names, values and expiry sent with the request, sent again on a retry
        public static String processTxt           = "";
        private boolean spinning                  = false; // a spinner chain is queued
        
        // Set up the soft key labels and the flags of the loading screen.
        public LoadingScreen(final AppConfig app, final int type) {

                super(app, type);
                
                this.leftLabel              = "";
                rightLabel             = Defaults.backText;
                titleText              = "";
                hasStatusBar   = false;
                hasMenu              = false;

                hasSoftKeyBar       = true;
                hasTitleBar           = true;
        }
        

          // Set the state and the titles based on the given state
        public final void setState(final int state){

            State = state;

            // State 5 shows the connection error, state 6 a server notice, and every other value,
            // including 4, the plain loading view.
            if(State == 5){

                titleText      = Defaults.loadingText;
                this.leftLabel       = "";
                rightLabel      = Defaults.backText;
            }
            else if(State == 6){

                titleText      = Defaults.newVersionText;
                leftLabel       = Defaults.downloadText;

                // When the notice forces an exit, the right key quits; otherwise it continues to
                // the data.
                if( forceExit ){ rightLabel     = Defaults.exitText;}
                else { rightLabel             = Defaults.okText;}
            }

            else {

                titleText      = Defaults.loadingText;
                this.leftLabel       = "";
                rightLabel      = Defaults.backText;
            }
        }


        // Animate the spinner while a request is pending.
        public void run(){

            // The assignment records whether the chain continues. Each run draws one frame,
            // flushes, waits 300 ms and queues itself again. Once the state changes, paintDraw is
            // cleared or another page is current, spinning becomes false and the next state-4
            // paint may start a new chain.
            if(spinning = (State == 4 && paintDraw && ActiveLoader.currentPage == this)) // false ends the chain
            {
    		drawSpinner( spinnerY );
                AppConfig.flushScreen();
                try{ Thread.sleep(300);}catch(Exception e){}
                Display.getDisplay( Item.screen ).callSerially( this );
            }

        }

        private static int frameLast = 0;
    
        // Draw the loading spinner at the given y offset.
        public static void drawSpinner( int yOffset ){

            // For example, lineHeight 30 and screenWidth 240 give squares of 10 with gaps of 10,
            // starting at x 80. The squares sit at 80, 100, 120 and 140.
            int spinnerHeight = ActiveLoader.lineHeight/3; // The height of a spinner element.        
            int spacing        = spinnerHeight; // The gap between the spinner elements.
            int xOffset        = AppConfig.screenWidth/2 - 2 * (spinnerHeight + spacing);

            for(int i = 0; i < 4; i ++){

                    g.setColor( idleColor );

                    // frameLast marks the highlighted square and cycles 0, 1, 2, 3, so each call
                    // moves the highlight one square to the right.
                    if(i == frameLast){      g.setColor( activeColor ); }

                    g.fillRect( xOffset , yOffset, spinnerHeight , spinnerHeight );
                    xOffset += spinnerHeight + spacing ;
            }

            frameLast ++; frameLast %= 4;
        }

        // Right soft key leaves, continues or cancels; left soft key opens the link of a server message.
        public final void onKeyPressed(final int keyCode, final int action){


            // keyCodeLast is passed to drawText when the notice or error text is drawn.
            keyCodeLast = action;

            if(action == -7){
                  // In state 6 without a forced exit, the rest of the saved response is parsed
                  // with the id of the last request. In every other state the spinner is stopped
                  // (paintDraw false) before going back.
                  if(State == 6){   if( forceExit ){ Item.screen.quit();} else { parse( savedDis, lastRequestId );}}
                  else{paintDraw = false; State = 4 ; Item.screen.goBack(); } 
            }

            else if(action == -6 && State == 6){

              // Any exception from opening the link or quitting is swallowed, and the notice stays
              // on screen.
              try{    Item.screen.platformRequest(link); Item.screen.quit();  }
              catch(Exception e){}
              
            }
        }

        // Paint the loading text, the server message or the error message depending on the state.
        public final void paint(final Graphics g, final int yOffsetStart, final int yOffsetEnd){

            if(State == 4 ){
            
                if(LoadingScreen.g == null){ LoadingScreen.g = g;}
                Item.screen.paintBackground( g );

                g.setColor( AppConfig.textColor );
                g.setFont( AppConfig.font );


                // For example, yOffsetStart 40, yOffsetEnd 280 and lineHeight 20 put the text at
                // 140 and the spinner at 170, half a line below the middle.
                g.drawString( processTxt, AppConfig.screenWidth/2, (yOffsetStart + yOffsetEnd)/2 - ActiveLoader.lineHeight, Graphics.HCENTER | AppConfig.textAnchor);

                spinnerY = (yOffsetStart + yOffsetEnd)/2 + ActiveLoader.lineHeight/2;
                paintDraw = true;

                // The spinning check keeps repeated paints from queueing a second chain. No chain
                // starts while the list menu is open or this screen's active flag is set.
                if(!ActiveLoader.listMode && !this.active && !spinning){ spinning = true; Display.getDisplay( Item.screen ).callSerially( this ); return;}

            }

            else if(State == 6){

               g.setFont( AppConfig.font ); g.setColor( AppConfig.textColor);

               AppConfig.drawText( g,  noticeText, AppConfig.screenWidth/2 , yOffsetStart, AppConfig.screenWidth, yOffsetEnd - yOffsetStart, keyCodeLast, true, 1, 0 );


            }

            else if(State == 5){

               g.setFont( AppConfig.font ); 
               g.setColor( AppConfig.textColor);
               AppConfig.drawText( g,  Defaults.connectionErrorText , AppConfig.screenWidth/2 , yOffsetStart, AppConfig.screenWidth, yOffsetEnd - yOffsetStart, keyCodeLast, true, 1, 0 );
               
            }


        }

        // Send a request without cookies.
        public final void request( String command , String query, byte[] body, int requestId){
            request( command , query, body, requestId, null, null, null);
        }

        // Send a request with the default loading text.
        public final void request( String command , String query, byte[] body, int requestId, String[] cookieNames, String[] cookieValues , String[] cookiesExpiration ){
                request( command , query, body, requestId, cookieNames, cookieValues, cookiesExpiration, Defaults.loadingText);
        }



        /**
         * Every argument is kept in a static field, so resend() can repeat the request unchanged
         * on another host.
         */
        public final void request( String command , String query, byte[] body, int requestId, 
        String[] cookieNames, String[] cookieValues , String[] cookiesExpiration, String text2 ){

                urlServlet = command ;
                url = query;
                requestBody = body;
                lastRequestId = requestId;
                processTxt = text2;
                // Any of the three cookie arrays may be null. They are stored as given and passed
                // back unchanged on a retry.
                requestCookies = new String[][]{ cookieNames, cookieValues, cookiesExpiration };
                setState(4);


                // Prepend the current host and the servlet path to relative requests
		if(!query.startsWith("http")){ query = "http://" + hostsStatic[ipIndex] + servletUrl + query;}

                try{

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);

                    // With a session, the payload is the screen state, then the command as UTF,
                    // then the raw body bytes. Without one, it is the body alone.
                    if(useSession){

                        Item.screen.writeState( dos,false  );
                        dos.writeUTF(command );

                    }
                    
                    if(body !=  null){
                        dos.write( body );
                    }
                    
                    Item.screen.sendRequest(this, requestId ,query , baos.toByteArray(), cookieNames, cookieValues , cookiesExpiration);

                    
                }
                catch(IOException e){ e.printStackTrace(); }

                // The timer is started with this screen after every send, including sends made by
                // retries.
                if(LoadingScreen.autoReconnect){ AppConfig.requestTimer.start( this, true);}


                
        }

        // Repeat the request on the next host; after the last host fetch a new host list.
        public final void retryHost(){

            // For example, with one host the first failure fetches a new list, and a failure after
            // that list has been used up shows the error.
            if(!useSession ||  (fetchedHostList && ipIndex == hostsStatic.length -1)){ this.setState(5);  AppConfig.refresh(); return;}

            if(ipIndex < hostsStatic.length -1){ ipIndex ++;  resend();}
            else{
                fetchedHostList = true;
                // Request id -101 marks the host list request
                Item.screen.sendRequest(this, -101 , "http://www.vendor.example/ip/ip.txt");
            }

        }

        // Send the stored request again, with its cookies and text, to the host ipIndex names.
        private void resend(){
            // The stored query is still relative, so request() prefixes it with the host that
            // ipIndex now names.
            request( urlServlet, url, requestBody, lastRequestId, requestCookies[0], requestCookies[1], requestCookies[2], processTxt);
        }

        // Read the response data; empty by default.
        public void parse(final DataInputStream dis, final int requestId){}

        // Handle a response: a new host list, a server message or data for parse().
        public final void onResponse(final byte[] b, final int requestId, final String[] cookies ){

             try{

                    if(useSession){

                        // A new host list separated by ';'
                        if(requestId == -101 ){

                            // The host list arrives as plain bytes of ';'-separated hosts, and
                            // parsing restarts from the first one.
                            String iplist = new String(b);
                            
                            ipIndex = 0;
                            
                            LoadingScreen.hostsStatic = AppConfig.split(iplist, ";");

                            this.resend();



                        }
                        else{
                            ByteArrayInputStream bais = new ByteArrayInputStream(b);
                            DataInputStream dis = new DataInputStream(bais);
                            
                            // Every session response starts with this flag; a true value means
                            // notice fields come before the data.
                            boolean notice = dis.readBoolean();

                            paintDraw = false;

                            if(notice){
                                
                                // forceExit, promptTitle, noticeText and link are read in this
                                // fixed order, and the stream is left at the data that follows.
                                forceExit         = dis.readBoolean();
                                AppConfig.promptTitle    = dis.readUTF();
                                noticeText    = dis.readUTF();
                                link    = dis.readUTF();


                                this.setState(6);

                                savedDis            = dis;
                                savedCookies        = cookies;

                            }

                            else{ parse(dis, requestId);}

                        }
                    }

                    // Without a session the data goes to parse() directly
                    else{
                        ByteArrayInputStream bais = new ByteArrayInputStream(b);
                        DataInputStream dis = new DataInputStream(bais);

                        paintDraw = false;

                        parse( dis, requestId);

                    }


             } catch(Exception ioe){
                    // A response that is too short or malformed ends up here, like a failed
                    // request, and moves on to the next host.
                    this.retryHost();
                    ioe.printStackTrace();

             }

             // Runs after every response, so the screen repaints in its new state.
             AppConfig.refresh();

           }

}
