package com.pv.twonky.sync.cdg;

import com.pv.twonky.sync.eventstream.MediaTimeProvider;
import com.pv.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Handles reads of an individual CDG file, rendering it on the assigned view.
 *  Audio should be played separately.
 */
public class CDGReader
{ static final byte CDG_CMD = (byte) 0x09;
  static final byte CDG_MEMORY_PRESET = (byte) 0x01;
  static final byte CDG_BORDER_PRESET = (byte) 0x02;
  static final byte CDG_TILE_BLOCK = (byte) 0x06;
  static final byte CDG_SCROLL_PRESET = (byte) 0x14;
  static final byte CDG_SCROLL_COPY = (byte) 0x18;
  static final byte CDG_TRANPARENT_COLOR = (byte) 0x1C;
  static final byte CDG_LOAD_COLOR_TABLE_LOW = (byte) 0x1E;
  static final byte CDG_LOAD_COLOR_TABLE_HIGH = (byte) 0x1F;
  static final byte CDG_TILE_BLOCK_XOR = (byte) 0x26;
  /**
   * Command and instruction codes sit in the low six bits of packet bytes 0 and 1.
   */
  static final byte SC_MASK = 0x3F;
  
  /* Calculate Frame parameter for CDG file*/
  static final int PacketSize = 24;
  /**
   * A frame is 15 packets of 24 bytes, which is 360 bytes; at 20 frames per second that is 7200
   * bytes per second.
   */
  static final int PacketsPerFrame = 15;
  static final int FramesPerSecond = 20;
  static final int PacketsPerSecond = PacketsPerFrame * FramesPerSecond;  // Calculate based on 300(15*20) per second
  static final int FrameInterval = (1000/FramesPerSecond); // Calculate based on 20(FramesPerSecond)

  private BufferedInputStream instream = null;
  private byte [] packet = new byte[PacketSize]; // Single packet of 24 bytes for CDG processing
  private int[] frequency = new int[SC_MASK + 1];		 // Count per command id (0-63) received
  /**
   * This grows by one per packet read, which is why presentation time divides it by
   * PacketsPerSecond.
   */
  int packetCount = 0;
  int cdgCount = 0;
  int bytesRead = 0;
  final long start = System.currentTimeMillis();
  private CDGRenderer viewer = null;
  private MediaTimeProvider timekeeper = null;
  private String uri = "";

  /** 
   * Creates a reader that renders on the given view.
   *
   * @param viewer renderer receiving the decoded graphics
   */
  public CDGReader(CDGRenderer viewer)
  {
    this.viewer = viewer;
  }

  /**
   * decode the RGB color specification 
   *
   * @param cdg_t1 MSB byte of RGB color
   * @param cdg_t2 LSB byte of RGB color
   * @return red, green and blue components
   */
  private byte[] decodeColor(byte cdg_t1, byte cdg_t2)
  {
    /* For nibble to reference color lookup table */
    return new byte[]{
      (byte) ((cdg_t1 & 0x3f) >> 2),
      (byte) (((cdg_t1 & 0x03) << 2) | ((cdg_t2 >> 4) & 0x03)),
      (byte) (cdg_t2 & 0xf)};
  }

  /**
   * Paints a tile block from the packet onto the view.
   *
   * @param packet CDG packet holding the tile block
   * @param isXor whether pixels are combined by XOR
   */
  private void paintTile(byte[] packet, boolean isXor)
  {
    // Bytes 4 and 5 hold the colors for clear and set bits, and bytes 6 and 7 the tile row and
    // column. Bytes 8 to 19 each hold one six-bit pixel row.
    int color0 = packet[4] & 0xF;
    int color1 = packet[5] & 0xF;
    int row = packet[6] & 0x1F;
    int col = packet[7] & 0x3F;

    //prevent bogus packets from numerical overflow when calculating offsets
    if (row >= 17 || col >= 49) return;

    // A tile is 6 pixels wide and 12 high, then shifted by 3 and 6. For example, row 16 and col 48
    // cover x 291 to 296 and y 198 to 209.
    int y_offset = row*12;
    int x_offset = col*6; 

    /* decode tile block */
    for (int y=0; y<12; y++) {
      int color = packet[8+y] & 0x3F;

      // The rightmost pixel is written first, since the lowest bit is shifted out first.
      for (int x = 5; x >= 0; x--) {
        /* select index depending on relevant pixel bit */
        int index = ((color & 1) == 0) ? color0 : color1;
        /* write pixel */
        viewer.setPixel(x+x_offset + 3, y+y_offset + 6, index, isXor);
        color = color >> 1;
      }
    }
  }

  /**
   * Get frames. Return false if file error or no frames (music without graphic).
   *
   * @param syncing true while fast-forwarding, in which case nothing is painted
   * @return  boolean of whether or not frames were found
   */
  final boolean processFrame (boolean syncing) {

    boolean hasDrawn = false;

    /* clear drift samples */
    drift = 0;

    // One call reads at most 15 packets, one frame's worth; a short read ends the loop early.
    int packets = 0;
    try {

      /* Packet per frame is static volume at this time */
      while (packets < PacketsPerFrame && (bytesRead = instream.read(packet)) == packet.length) {
        packets++;

        /* track number of packets */
        packetCount++;

        /* count cdg commands */
        if ((packet[0]&SC_MASK) == (CDG_CMD)) {
          cdgCount++;
          frequency[packet[1]&SC_MASK]++;

          /* handle commands */
          switch (packet[1] & SC_MASK) {
            case CDG_MEMORY_PRESET: //1
              int color0 = packet[4] & 0xF;
              int repeat = packet[5] & 0xF;
              // Only the packet with repeat count 0 clears the screen, so repeated copies of the
              // command do not clear it again.
              if (repeat == 0) {
                Log.v(TAG, "memory preset, clear screen");
                viewer.clearScreen(color0);
              }
              break;

            case CDG_BORDER_PRESET: //2
              int color = (packet[4] & 0xF);
              Log.v(TAG, "border preset");
              viewer.clearBorder(color);
              break;

            case CDG_TILE_BLOCK: //6
              paintTile(packet, false);
              break;

            case CDG_LOAD_COLOR_TABLE_LOW: //0x1E
              // Eight colors of two bytes each come from bytes 4 to 19. The low table fills
              // indices 0 to 7, and the high table fills 8 to 15.
              for (int i = 0; i < 8; i++) {
                byte [] rgb = decodeColor(packet[4 + (i*2)], packet[5 + (i*2)]);
                viewer.setColor(
                    rgb[0],
                    rgb[1],
                    rgb[2],  /* RGB */
                    i); /* index */
              }
              break;

            case CDG_LOAD_COLOR_TABLE_HIGH: //0x1F
              for (int i = 0; i < 8; i++) {
                byte [] rgb = decodeColor(packet[4 + (i*2)], packet[5 + (i*2)]);
                viewer.setColor(
                    rgb[0],
                    rgb[1],
                    rgb[2],  /* RGB */
                    i + 8); /* index */
              }
              break;

            case CDG_TILE_BLOCK_XOR: //0x26
              paintTile(packet, true);
              break;
          }
        }
      }

      /* calculate delta and paint */
      long presentationTime = (long)(1000.0f * (float)packetCount / (float)PacketsPerSecond);
      // This stays -1, and drift stays 0, while syncing or without a time provider.
      long currentTime = -1;
      if (!syncing) {        
        viewer.paint();
        if (timekeeper != null) {
          currentTime = timekeeper.getCurrentPosition();
          // Positive drift means graphics are ahead of the media and lengthens the next delay. For
          // example, packetCount 300 gives 1000 ms; at position 950 ms drift is 50, so the next
          // frame waits 100 ms.
          drift = presentationTime - currentTime;
        }
      }

      /* check for end of file */
      if (bytesRead == -1) {
        Log.v(TAG, "end of file.  stopping");
        hasDrawn = false;
      }
      else hasDrawn = true; 

      Log.v(TAG, "currentTime " + currentTime + "  packetTime " + presentationTime + "  drift " + drift);
    }
    catch (Exception e) {
      Log.e(TAG, "ERROR parsing CDG file.  " + e.getLocalizedMessage());
    }
    return hasDrawn; 
  }


  /**
   * Each run schedules its successor, so frames run one at a time despite the pool size.
   */
  volatile ScheduledExecutorService scheduleTaskExecutor;

  private void startScheduler() {
    if (scheduleTaskExecutor == null) {
      // start looping
      final ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
      scheduleTaskExecutor = executor;

      Callable<Void> sched = new Callable<Void>() {
        public Void call() {
          if (executor.isShutdown()) {
            return null;
          }
          try {
            if (!processFrame(false) && scheduleTaskExecutor == executor) { 
              stop(); 
            }
          } finally {
            // The delay counts from the end of this run; a negative delay runs at once.
            if (!executor.isShutdown()) {
              executor.schedule(this, drift+FrameInterval, TimeUnit.MILLISECONDS);
            }
          }
          return null;
        }
      };
      // Start immediate
      executor.schedule(sched,0,TimeUnit.MILLISECONDS);

    }
    else {
      Log.w(TAG, "start called, already running.");
    }    
  }

  /**
   * Plays the cdg file at given URI
   *
   * @param uri of cdg file
   */
  public void start(String uri)
  {

    Log.v(TAG, "start CDG read ...");
    this.uri = uri;

    try {
      /* Close any previously open connection */
      if (instream != null) {
        instream.close();
        instream = null;
      }

      /* create url connection */
      URL url = new URL(uri);
      URLConnection conn = url.openConnection();
      this.instream = new BufferedInputStream(conn.getInputStream());
    }
    catch (MalformedURLException e) 
    {
      Log.e(TAG, "MalformedURLException " + e);
    }
    catch (IOException e) 
    {
      Log.e(TAG, "IOException " + e);
    }

    // This runs even when opening failed; the first frame then returns false and stops the reader.
    startScheduler();    
  }

  /**
   * Static, so all readers share one drift value.
   */
  static long drift = 0;

  public void stop()
  {
    // The stream is closed only when the scheduler was running.
    if (scheduleTaskExecutor != null) {
      scheduleTaskExecutor.shutdownNow();
      scheduleTaskExecutor = null;

      try {
        if (instream != null) {
          instream.close();
          instream = null;
          Log.v(TAG, "stopped CDGReader, data input stream closed.");
        }
      } catch (IOException e) {
        Log.e(TAG, "error closing data input stream.  " + e.getLocalizedMessage());
      }
    }
  }

  /**
   * @param syncProvider source of the current media position used for synchronization
   */
  public void setMediaTimeProvider(MediaTimeProvider syncProvider) {
    timekeeper = syncProvider;
  }

  
  private static final String TAG = "CDGReader";
  private boolean mPaused = false;

  /**
   * @return the mPaused
   */
  public boolean getIsPaused() {
    return mPaused;
  }

  /**
   * Pauses rendering and stops processing.
   */
  public void pause()
  {
    mPaused = true;
    stop();
  }
  
  /**
   * @param timeInMillis position to continue rendering from
   */
  public void seek(long timeInMillis)
  { 
    // The target is counted in packets; 2000 ms gives 600.
    final long targetPacket = (PacketsPerSecond * timeInMillis)/1000;

    /* stop processing */
    stop(); 

    /* ensure packet count is zero */
    packetCount = 0;
    drift = 0;

    try {
      /* open image stream */
      URL url = new URL(uri);
      URLConnection conn = url.openConnection();
      // The stream is reopened from the start and read forward without painting, since it is never
      // rewound.
      instream = new BufferedInputStream(conn.getInputStream());

      /* fast forward to position */
      for (boolean cont=true; packetCount <= targetPacket && cont; ) {
        cont = processFrame(true);
      }
      /*Start process again*/
      startScheduler();

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** Call this to resume the process */
  public void resume() {
    // Does nothing unless paused. The position then comes from the time provider, or else from
    // packetCount.
    if (mPaused) {
      mPaused = false;

      /* calculate seek position */
      if (timekeeper != null) {
        /* re-sync with time keeper */
        seek(timekeeper.getCurrentPosition());
      } else {
        /* use local current time */
        seek((long)(1000.0f * (float)packetCount / (float)PacketsPerSecond));    
      }
    }
  }
}
