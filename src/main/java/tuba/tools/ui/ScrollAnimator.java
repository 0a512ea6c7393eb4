/*
 * Runs on a worker thread and sends a fling's velocity to a Handler step by step, moving it 100
 * toward zero each time until it crosses zero. The pause between messages grows as sqrt(step) × 10
 * ms: 10 ms at step 1, 20 ms at step 4 and 100 ms at step 100. Starting from 250, it sends 250,
 * 150 and 50, then stops at -50. Starting from 100, it sends 100 and then 0, and the receiving
 * handler only redraws for the 0. stop ends the loop early.
 */
package tuba.tools.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ScrollAnimator implements Runnable {

    private Handler handler;
    private float velocity;
    private int steps = 2;
    private boolean cancelled = false;
    /**
     * Written by stop on another thread and read by the loop.
     */
    private volatile boolean running = true;
    @Override
    public void run() {
        int i = 1;

        while(running) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putFloat("velocity", velocity);
            msg.setData(data);
            handler.sendMessage(msg);

            if (velocity > 0) {
                try {
                    Thread.sleep((long) (Math.sqrt(i) * 10.0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                velocity -= 100;
                if (velocity < 0) {
                    running = false;
                }
            } else {
                try {
                    Thread.sleep((long) (Math.sqrt(i) * 10.0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                velocity += 100;
                if (velocity > 0) {
                    running = false;
                }
            }
            i++;
        }
    }

    public ScrollAnimator(Handler handler, float velocity) {
        this.handler = handler;
        this.velocity = velocity;
    }

    /**
     * running is volatile, so the animator thread sees the stop at its next step.
     */
    public void stop() {
        running = false;
        cancelled = true;
    }
}
