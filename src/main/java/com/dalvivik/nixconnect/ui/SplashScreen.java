/*
 * Paints a busy indicator: a ring of rounded bars over a translucent white overlay, with an
 * optional message below the ring. It is meant to be installed as a window's glass pane. start
 * builds the bar shapes from the current size and runs an Animator thread that fades the overlay
 * in and then rotates the ring. stop replaces that thread with a fading-out Animator that hides
 * the component when it finishes. The animation thread writes mAlphaLevel, mIsStarted and the bar
 * shapes, and paintComponent reads them. The no-argument constructor also creates its own small
 * window, which showDialog and closeDialog drive.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.ui.custom.JSheetableWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.EtchedBorder;

/**
 *
 * Splash screen support.
 *
 */
public class SplashScreen extends JComponent implements MouseListener {

  /* ********************************************************
   *  members
   * ********************************************************
   */
  protected Area[] mTickerComp = null;
  /**
   * Holds the running Animator thread. stop and interrupt use it to end the current run.
   */
  protected Thread mAnimationThread = null;
  protected boolean mIsStarted = false;
  protected int mAlphaLevel = 0;
  protected int mRampDelay = 300;
  protected float mShieldValue = 0.7f;
  protected String mDisplayMessage = "";
  protected int mBarsCount = 14;
  protected float mFPSCount = 15.0f;
  protected RenderingHints mHints = null;
  private Container mParentContainer = null;
  private JSheetableWindow mContainerWnd = null;

  /* ********************************************************
   *  methods
   * ********************************************************
   */

  public SplashScreen(){
    // Only this constructor calls buildPanel, so showDialog and closeDialog need an instance made
    // this way. Otherwise mContainerWnd stays null.
    this("");
    buildPanel();
  }
  public SplashScreen(Container container){
    this("");
    mParentContainer = container;
  }
  public SplashScreen(String text){
    this(text,14);
  }
  public SplashScreen(String text, int barsCount){
    this(text,barsCount,0.7f);
  }
  public SplashScreen(String text, int barsCount, float shield){
    this(text,barsCount,shield,15.0f);
  }
  public SplashScreen(String text, int barsCount, float shield, float fps){
    this(text,barsCount,shield,fps,300);
  }
  public SplashScreen(String text, int barsCount, float shield, float fps, int rampDelay){
    mDisplayMessage = text;
    // Negative inputs are clamped: rampDelay and shield fall to 0, and a non-positive fps or bar
    // count falls back to 15 or 14. A zero rampDelay makes Animator set the alpha directly instead
    // of dividing by it.
    mRampDelay = (rampDelay >= 0) ? rampDelay : 0;
    mShieldValue = (shield >= 0.0f) ? shield : 0.0f;
    mFPSCount = (fps > 0.0f) ? fps : 15.0f;
    mBarsCount = (barsCount > 0) ? barsCount : 14;

    // Quality rendering, antialiasing and fractional metrics are applied to each paint so the
    // curved bars and the text are drawn smoothly.
    mHints = new RenderingHints(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
    mHints.put(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
    mHints.put(RenderingHints.KEY_FRACTIONALMETRICS,
               RenderingHints.VALUE_FRACTIONALMETRICS_ON);
  }

  public void setParentContainer(JFrame frame){

    if (frame != null){
      // As the glass pane, this component covers the frame's whole content. A null frame is
      // ignored.
      frame.setGlassPane(this);
    }
  }
  
  public void setParentContainer(JWindow window){

    if (window != null){
      window.setGlassPane(this);
    }
  }
  
  public void setParentContainer(JDialog dialog){

    if (dialog != null){
      dialog.setGlassPane(this);
    }
  }
  public void setText(String text){
    mDisplayMessage = text;
    repaint();
  }

  public String getText(){
    return mDisplayMessage;
  }
  
  public void start(){

    // A registered mouse listener on a glass pane takes mouse events, even with empty handlers, so
    // clicks do not reach the covered UI while the indicator shows.
    addMouseListener(this);
    setVisible(true);
    // The bar shapes use getWidth and getHeight now, so the component must already be sized, for
    // example by being a visible window's glass pane.
    mTickerComp = buildTicker();
    mAnimationThread = new Thread(new Animator(true));
    mAnimationThread.start();
  }
  public void stop(){

    if(null != mAnimationThread){
      mAnimationThread.interrupt();
      mAnimationThread = null;
      // A fade-out Animator takes over. It rotates the bars while the alpha falls to 0, then
      // clears mIsStarted, hides the component and removes the mouse listener.
      mAnimationThread = new Thread(new Animator(false));
      mAnimationThread.start();
    }
  }
  public void interrupt(){

    if(null != mAnimationThread){
      // Ends the animation at once, with no fade-out.
      mAnimationThread.interrupt();
      mAnimationThread = null;
      removeMouseListener(this);
      setVisible(false);
    }
  }

  public void paintComponent(Graphics g) {

    // Nothing is painted before an Animator has set mIsStarted.
    if(mIsStarted){
      int width = getWidth();
      int height = getHeight();
      double maxY = 0.0;

      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHints(mHints);

      // The overlay alpha is scaled by the shield value, so at full alpha with shield 0.7 it is
      // (int)(255*0.7) = 178.
      g2.setColor(new Color(255,255,255,(int)(mAlphaLevel * mShieldValue)));
      g2.fillRect(0,0,getWidth(),getHeight());

      for(int i = 0;i < mTickerComp.length;i++){
        // Integer division shades the bars from dark to light: i=0 gives 224-128=96, i=1 gives
        // 160, i=2 gives 182, and i=13 gives 215.
        int channel = 224 - (128 / (i + 1));
        g2.setColor(new Color(channel,channel,channel,mAlphaLevel));
        g2.fill(mTickerComp[i]);
        Rectangle2D bounds = mTickerComp[i].getBounds2D();

        // Tracks the lowest bar edge so the message can be placed below the ring.
        if (bounds.getMaxY() > maxY){
          maxY = bounds.getMaxY();
        }
      }

      if (mDisplayMessage != null && mDisplayMessage.length() > 0){
        FontRenderContext context = g2.getFontRenderContext();
        TextLayout layout = new TextLayout(mDisplayMessage, getFont(), context);
        Rectangle2D bounds = layout.getBounds();
        g2.setColor(getForeground());
        // The text is centered horizontally, with its baseline one leading plus two ascents below
        // the ring's bottom.
        layout.draw(g2, (float)(width - bounds.getWidth())/2, (float)(maxY + layout.getLeading() + 2 * layout.getAscent()));
      }
    }
  }
  /* ********************************************************
   *  internal methods
   * ********************************************************
   */

  private Area[] buildTicker(){

    Area[] ticker = new Area[mBarsCount];
    Point2D.Double center = new Point2D.Double((double)getWidth()/2,(double)getHeight()/2);
    // The angle between neighbouring bars, which is 2π/14, about 25.7°, for 14 bars.
    double fixedAngle = 2.0 * Math.PI / (double)(mBarsCount);

    for(double i = 0.0;i < (double)mBarsCount;i+=1.0){
      Area primitive = buildPrimitive();
      AffineTransform toCenter = AffineTransform.getTranslateInstance(center.getX(),center.getY());
      // The 12-pixel-high bar moves 45 pixels right of the center and 6 up, so it is centered on
      // the horizontal line through the center and runs from radius 45 to 87.
      AffineTransform toBorder = AffineTransform.getTranslateInstance(45.0,-6.0);
      // Each bar is then turned by -i steps about the center, which spreads the bars evenly around
      // the ring.
      AffineTransform toCircle = AffineTransform.getRotateInstance(-i*fixedAngle,center.getX(),center.getY());
      
      AffineTransform toWheel = new AffineTransform();
      toWheel.concatenate(toCenter);
      toWheel.concatenate(toBorder);

      primitive.transform(toWheel);
      primitive.transform(toCircle);
      ticker[(int)i] = primitive;
    }
    return ticker;
  }
  private Area buildPrimitive(){

      // The body runs from x=6 to 36, with 12-pixel circles at x=0 and x=30, giving a rounded bar
      // 42 by 12 pixels.
      Rectangle2D.Double body = new Rectangle2D.Double(6,0,30,12);
      Ellipse2D.Double head = new Ellipse2D.Double(0,0,12,12);
      Ellipse2D.Double tail = new Ellipse2D.Double(30,0,12,12);
      Area tick = new Area(body);
      tick.add(new Area(head));
      tick.add(new Area(tail));
      return tick;
  }

  /* ********************************************************
   *  private innter classes
   * ********************************************************
   */
  private class Animator implements Runnable{

    private boolean rampUp = true;

    protected Animator(boolean rampUp){
      this.rampUp = rampUp;
    }

    @Override
    public void run() {

      // The rotation center and step are fixed when the Animator starts, matching the geometry
      // buildTicker used if the size has not changed.
      Point2D.Double center = new Point2D.Double((double)getWidth()/2,(double)getHeight()/2);
      double fixedIncrement = 2.0 * Math.PI / (double)(mBarsCount);
      AffineTransform toCircle = AffineTransform.getRotateInstance(fixedIncrement,center.getX(),center.getY());
      long start = System.currentTimeMillis();
      
      if(mRampDelay == 0){
        mAlphaLevel = (rampUp) ? 255 : 0;
      }
      mIsStarted = true;
      boolean inRamp = rampUp;
      while(!Thread.interrupted()){
        if(!inRamp){
          // The bars turn only while inRamp is false: after a fade-in completes, or during the
          // whole fade-out.
          for (int i = 0;i < mTickerComp.length;i++){
            mTickerComp[i].transform(toCircle);
          }
        }
        repaint();

        if(rampUp){
          if(mAlphaLevel < 255){
            // Alpha grows linearly with elapsed time. With rampDelay 300, after 150 ms it is
            // 255*150/300 = 127.
            mAlphaLevel = (int)(255 * (System.currentTimeMillis() - start) / mRampDelay);

            if(mAlphaLevel >= 255){
              mAlphaLevel = 255;
              inRamp = false;
            }
          }
        }else{
          if(mAlphaLevel > 0){
            // Alpha falls from 255 over rampDelay. With 300 ms, after 150 ms it is 255-127 = 128.
            mAlphaLevel = (int)(255 - ((255 * (System.currentTimeMillis() - start)) / mRampDelay));
          }

          if(mAlphaLevel <= 0){
            mAlphaLevel = 0;
            break;
          }
        }
        try{
          // The thread sleeps 10 ms between fade-in steps so the fade is smooth, and otherwise
          // 1000/fps ms, which is 66 ms at 15 fps.
          Thread.sleep((inRamp)?10:(int)(1000f/mFPSCount));
        }catch(InterruptedException ie){
          // An interrupt during the sleep ends the loop. Thread.interrupted covers an interrupt
          // that arrives between sleeps.
          break;
        }
        Thread.yield();
      }
      // Only the fade-out run hides the component. A fade-in run just stops when it is
      // interrupted.
      if(!rampUp){
        mIsStarted = false;
        repaint();
        setVisible(false);
        removeMouseListener(SplashScreen.this);
      }
    }
  }// end animator

  /**
   * MouseListener methods impl.
   */
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  private void buildPanel()
  {
    mContainerWnd = new JSheetableWindow();
    // The window is 90% opaque, and this component becomes its glass pane over a 270x270 etched
    // panel.
    mContainerWnd.setWindowAlpha(mContainerWnd,0.9f);
    JPanel rootPanel = new JPanel(new BorderLayout());
    rootPanel.setPreferredSize(new Dimension(270,270));
    rootPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    mContainerWnd.getContentPane().add("Center",rootPanel);
    setParentContainer(mContainerWnd);
    mContainerWnd.pack();

    if (mParentContainer != null)
    {
      mContainerWnd.setLocationRelativeTo(mParentContainer);
    }
    else
    {
      // With no container, the window is centered on the screen.
      mContainerWnd.setLocationRelativeTo(null);
    }
  }

  public void showDialog()
  {
    mContainerWnd.setVisible(true);
    // The window is shown before start so the glass pane has its size when buildTicker runs.
    start();
  }

  public void closeDialog()
  {
    // stop starts the fade-out thread, and the window is disposed right after without waiting for
    // it.
    stop();
    mContainerWnd.dispose();
  }

}// end SplashScreen
