/*
 * Reads MSR data from the shared port input stream on an AsyncTask, and queues ESC/POS commands
 * through the singleton RequestQueue. A block begins when bytes first arrive, which starts a
 * TimeChecker thread. About 2000 ms later that thread sets the shared exitRead flag and queues a
 * status check. The reader then passes the collected bytes to the subclass through sendRecvMSRData
 * and starts a new block, until exitForce is set or a read fails.
 */
package com.dravalor.request.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMSR {
	protected RequestQueue requestQueue = RequestQueue.getInstance();
	protected ESCPOS escpos = new ESCPOS();
	protected Handler handler;
	
	public Handler getHandler() {
		return handler;
	}
	
    /**
     * Called on the background thread with the block buffer and the number of bytes actually
     * stored in it.
     */
    abstract protected void sendRecvMSRData(byte[] recvData, int dataLen);

    public void setHandler(Handler handler) {
		this.handler = handler;
	}

    class MSRReaderTask extends AsyncTask<Void, Void, Void> {
        private final String TAG = "MSRReadBack";
        private Thread tThread;
        private int bufSize;
        private boolean exitForce;
        private boolean exitRead;

        public MSRReaderTask() {
            // Default block buffer of 384 bytes; at most 383 are ever stored, as readWaitBlock
            // shows.
            this(384);
        }

        public MSRReaderTask(int nBufSize) {
            this.bufSize = nBufSize;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                try {
                    // Reset for each block so the previous timeout does not end the next read at
                    // once.
                    exitRead = false;
                    byte[] recvData = new byte[bufSize];
                    int dataLen = readWaitBlock(recvData);

                    // timeout
                    if (exitRead) {
                        // Only a timed-out block is delivered; a block ended only by exitForce is
                        // not.
                        sendRecvMSRData(recvData, dataLen);
                        Log.d(TAG, "exitRead");
                    }

                    if (exitForce)
                        break;
                    
                } catch (IOException e) {
                    Log.e(TAG, "doInBackground()" + ' ' + e.getMessage());
                    // A port error ends the task; no further blocks are read.
                    break;
                }
            }

            return null;
        }

        // Reads until the time checker or a forced exit ends the block; returns the number of bytes stored.
        protected int readWaitBlock(byte[] inData) throws IOException {
            InputStream is = PortMediator.getInstance().getIs();
            boolean first = true;
            int totalBlockBytes = 0;

            for (;;) {
                byte[] buf = new byte[256];
                // The flags are checked only after read returns, so a read that blocks delays
                // noticing a timeout or forced exit.
                int readBytes = is.read(buf);
                if (exitRead)
                    break;

                if (exitForce)
                    break;

                if (readBytes > 0) {
                    if (first) {
                        first = false;
                        // Reuses a timer still running from an earlier block rather than starting
                        // a second one.
                        if (!(null != tThread && tThread.isAlive())) {

                            tThread = new Thread(new TimeChecker());
                            tThread.start();
                        }
                    }
                    int newTotal = totalBlockBytes + readBytes;
                    // A chunk that would fill or overflow the buffer is discarded whole: with 384
                    // bytes, 300 stored and 84 more read gives 384, which is not less than 384, so
                    // the chunk is dropped.
                    if (newTotal < inData.length) {
                        System.arraycopy(buf, 0, inData, totalBlockBytes, readBytes);
                        totalBlockBytes = newTotal;
                    }
                }

                Log.d(TAG, "readWaitBlock() reads " + readBytes);
            }

            Log.d(TAG, "readWaitBlock() All reads " + totalBlockBytes);
            return totalBlockBytes;
        }

        public void setExitForce(boolean exitForce) {
            this.exitForce = exitForce;
        }

        class TimeChecker implements Runnable {
            long startTime;
            
            final String TAG = "TimeChecker";

            public TimeChecker() {
                // The window counts from construction, which happens when the first bytes of a
                // block arrive.
                startTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                boolean isRun = true;
                while (isRun) {
                    try {
                        long curTime = System.currentTimeMillis();
                        long elapsedTime = curTime - startTime;

                        if (elapsedTime > 2000) {
                            exitRead = true;
                            sendMSRStatusCheck();
                            isRun = false;
                        }

                        // Polling every 25 ms means the timeout fires between 2000 and about 2025
                        // ms after the start.
                        Thread.sleep(25);
                    } catch (Exception e) {
                        Log.e(TAG, "run() :" + e.getMessage());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delegates to a new BlockingReadStatus on each call and returns its result.
     */
    protected int readByteData(byte[] data) throws IOException, InterruptedException{
    	return new BlockingReadStatus().readData(data);
    }
    
	protected void sendPrinterStatus() {
		requestQueue.addRequest(escpos.DLE_EOT(1), false);
	}
	
    protected void sendMSRInit() {
        requestQueue.addRequest(escpos.msrdataRequest(), false);
    }

    protected void sendMSRMode(int mode) {
    	requestQueue.addRequest(escpos.FS_M(mode), false);
    }

    protected void sendMSRStatusCheck() {
    	requestQueue.addRequest(escpos.DLE_EOT(5), false);
    }

    protected void sendMSRtoNormalMode() {
    	requestQueue.addRequest(escpos.DLE_EOT(7), false);
    }
}
