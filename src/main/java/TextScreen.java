/*
 * Paints the start screen: a logo near the top, then a footer text in the largest font that fits
 * below it. paintSplash checks fit by drawing the text off screen first and comparing the returned
 * line count with the lines that fit. It tries large, medium and small fonts in turn, then picks a
 * font for a second, fallback text. It returns 0 in every case, and paint and key handling do
 * nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class  TextScreen extends Item {

    public static Image image;
    /**
     * Recomputed for each font tried: how many lines of that font fit between the text's top and 5
     * pixels above the screen bottom.
     */
    private static int maxLines;


    public TextScreen( final AppConfig app ) {
        super( app, null,null,null,0);
    }
    

     // Paint the start screen: the logo and the largest font in which the text fits.
     public final synchronized int paintSplash(final Graphics g, final int canvasHeight, final int frame) {       

            g.setColor(  AppConfig.backgroundColor );
            // The fill runs 10 pixels past the screen height, covering the whole canvas.
            g.fillRect( 0, 0, AppConfig.screenWidth , AppConfig.screenHeight + 10 );

            // While the app is busy on frame 0, only a short centred string is shown and the logo
            // is skipped.
            if(frame == 0 && AppConfig.busy){ g.setColor( AppConfig.splashTextColor); g.drawString("Vent ...", AppConfig.screenWidth/2, AppConfig.screenHeight/2, Graphics.BASELINE | Graphics.HCENTER ); return 0;}
                else if(frame == 0){

                    int imageY = AppConfig.screenHeight/10;        
                    g.drawImage( TextScreen.image, AppConfig.screenWidth/2, imageY, Graphics.TOP | Graphics.HCENTER);
                    
                    g.setColor( AppConfig.splashTextColor );

                    int yIncrement = imageY + TextScreen.image.getHeight() + 5;

                    g.setFont( AppConfig.largeFont);

                    // For example, screenHeight 320, imageY 32, an image 60 high and a font 20
                    // high give yIncrement 97 and 10 lines.
                    maxLines = (AppConfig.screenHeight - 5 - yIncrement) / g.getFont().getHeight();

                    // Measure off screen first, then draw when the text fits
                    if(AppConfig.drawText(g, MenuData.footerTexts[0], 2*AppConfig.screenWidth , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 ) <=  maxLines){
                    AppConfig.drawText(g, MenuData.footerTexts[0], AppConfig.screenWidth/2 , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 );
                    }

                    else{

                        g.setFont( AppConfig.mediumFont);
                        maxLines = (AppConfig.screenHeight - 5 - yIncrement) / g.getFont().getHeight();
                        
                    if(AppConfig.drawText(g, MenuData.footerTexts[0], 2*AppConfig.screenWidth , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 ) <=  maxLines){
                    AppConfig.drawText(g, MenuData.footerTexts[0], AppConfig.screenWidth/2 , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 );
                    }
                        else{

                        g.setFont( AppConfig.smallFont);
                        maxLines = (AppConfig.screenHeight - 5 - yIncrement) / g.getFont().getHeight();
                        
                        
                    if(AppConfig.drawText(g, MenuData.footerTexts[0], 2*AppConfig.screenWidth , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 ) <=  maxLines){
                    AppConfig.drawText(g, MenuData.footerTexts[0], AppConfig.screenWidth/2 , yIncrement, AppConfig.screenWidth - 10, 20 * ActiveLoader.lineHeight, -1, false, 1, 0 );
                    }
                    else{
                        // If even the small font needs too many lines, footerTexts[1] is drawn as
                        // one string in the font pickFont chooses for the remaining height.
                        g.setFont( ActiveLoader.pickFont(MenuData.footerTexts[1], canvasHeight - yIncrement) );
                        g.drawString( MenuData.footerTexts[1], AppConfig.screenWidth/2, yIncrement , Graphics.HCENTER | Graphics.TOP);
                    }
               
               }
            
            }

                }

            
          return 0;
     }


     /**
      * Draws nothing; this screen appears only through paintSplash.
      */
     public final void paint(final Graphics g, final int width, final int height) {
      
     }

     public final void onKeyPressed( final int keyCode, final int action){
       
     }

  
}
