/*
 * Shows a countdown on one ImageView. start posts the tick runnable once at once and then once per
 * second. Each run shows the image for the current remaining value with a grow-then-fade
 * animation. The run after remaining reaches zero hides the view and notifies the listener. start
 * cancels pending ticks first, so restarts never overlap on the shared handler.
 */
package app.recording.countdown;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lornerex.R;

/**
 * 倒计时
 *
 * 在 ImageView 上逐秒显示倒计时数字
 */
public class CountdownView {
    public ImageView imageView;
    public Animation animation;
    /**
     * Starts at count; tick shows it and then decrements it.
     */
    public int remaining;
    public int count;
    public CountdownListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread that has one.
     */
    public Handler handler = new Handler();

    public interface CountdownListener {
        void onFinished(CountdownView countdownView);
    }

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example with count 3: the runs at 0, 1 and 2 s show 3, 2 and 1 and leave remaining
            // at 0. The run at 3 s hides the view and calls onFinished.
            if (remaining > 0) {
                // 根据剩余时间显示相应的图片
                switch (remaining) {
                    case 3:
                        imageView.setImageResource(R.drawable.countdown_3);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.countdown_2);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.countdown_1);
                        break;
                }
                // 开始动画
                imageView.startAnimation(animation);
                remaining--;
            } else {
                // 倒计时结束，隐藏视图
                imageView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinished(CountdownView.this);
                }
            }
        }
    };

    public CountdownView(ImageView imageView, int count) {
        this.imageView = imageView;
        this.count = count;

        // 设置动画：缩放 + 淡出效果
        AnimationSet animationSet = new AnimationSet(true);

        // Both axes scale about the view's centre, with pivot 0.5 relative to itself.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.5f, 1.0f, // 从50%缩放到100%
                0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(500);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        // The fade begins when the 500 ms scale ends, so each number lasts 1 s, matching the tick
        // interval.
        alphaAnimation.setStartOffset(500);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        animation = animationSet;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Clears ticks left over from an earlier start.
        handler.removeCallbacks(tick);
        imageView.setImageResource(R.drawable.countdown_3);
        imageView.setVisibility(View.VISIBLE);
        // With count 0 only the immediate tick runs, and it hides the view and calls onFinished at
        // once.
        remaining = count;

        // 立即执行一次
        handler.post(tick);

        // 根据倒计时数量创建延迟任务
        for (int i = 1; i <= count; i++) {
            // Delays are 1000, 2000 ... count * 1000 ms, giving count + 1 runs in total.
            handler.postDelayed(tick, i * 1000);
        }
    }
}
