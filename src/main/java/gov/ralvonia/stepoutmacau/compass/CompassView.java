/*
 * A compass widget: it inflates one of two layouts, listens to the orientation, accelerometer and
 * magnetic-field sensors, and eases a CompassPointerView toward the sensed heading. The listener
 * only records readings into shared fields. A Handler runnable, rerunning every 20 ms, reads them,
 * moves mDirection toward mTargetDirection, pushes it to the pointer and blinks compass_n near
 * north. register starts the sensors and the loop, and unregister stops both.
 */
package gov.ralvonia.stepoutmacau.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gov.ralvonia.stepoutmacau.R;

public class CompassView extends LinearLayout {

    /**
     * Caps mover at one degree either way; mover only picks the interpolator input, so the real
     * step comes from the interpolator.
     */
    private final float MAX_ROATE_DEGREE = 1.0f;//旋转的大小
    // sensorManager:全局的管理感应器的管理器
    // sensor:方向感应器
    //实例化Sensor对象
    private Sensor sensor = null;
    private Sensor asensor = null;
    private Sensor mSensor = null;

    /**
     * True while compass_n shows compassbg2; getischange_n reports it.
     */
    private boolean ischange_n = false;
    /**
     * Latest z-axis acceleration; its sign picks the direct or the mirrored path in the updater.
     */
    private float acc_g = 0;


    //当前指南针方向
    private float mDirection;
    //目标方向
    private float mTargetDirection;
    private ImageView compass_n;
    //加速度器
    private float[] accelerometerValues;
    //磁场
    private float[] magneticFieldValues;

    //动画设置
    private AccelerateInterpolator mInterpolator;
    //不断更新的命令
    protected final Handler mHandler = new Handler();
    protected Runnable mCompassViewUpdater;
    private CompassPointerView compass;//自己创建的类
    private Context mContext;
    private SensorManager sensorManager;
    private int rotatetime = 0;
    private boolean ismin = false;
    private boolean mStopDrawing;
    // 传感器监听
    private SensorEventListener sensorListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        // Only stores readings; drawing happens in the Handler loop, so readings that arrive
        // between ticks overwrite each other.
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                //获取Z轴上的加速度
                acc_g = event.values[2];
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // 指南针反向所以 -1 *
                float degree = event.values[0] * -1;
                // An azimuth of 0 to 359 negates into (-360, 0], which normalizeDegree maps back:
                // 90 becomes -90, then 270.
                mTargetDirection = normalizeDegree(degree);
                // 正规化成 0-359
            }
        }
    };

    /**
     * 不断更新
     */
    {
        mCompassViewUpdater = new Runnable() {
            public void run() {
                // A null pointer view or the stop flag skips the repost at the end, ending the
                // chain until register posts again.
                if (compass != null && !mStopDrawing) {
					if (accelerometerValues != null && magneticFieldValues != null) {
					}
                    if (mDirection != mTargetDirection) {
                        float to = mTargetDirection;
                        if (acc_g >= 0) {
                            // Shifts by 360 so the pointer turns the short way: mDirection 10 and
                            // target 350 give to = -10, a 20-degree turn.
                            if (to - mDirection > 180) {
                                to -= 360;
                            } else if (to - mDirection < -180) {
                                to += 360;
                            }
                            float mover = (to - mDirection);
                            if (Math.abs(mover) > MAX_ROATE_DEGREE) {
                                mover = mover > 0 ? MAX_ROATE_DEGREE : -1.0f * MAX_ROATE_DEGREE;
                            }
                            // With mover clamped, the input is 0.3, which AccelerateInterpolator's
                            // default curve squares to 0.09, so each tick covers 9% of the gap:
                            // going from 10 toward -10 steps by -1.8 to 8.2.
                            mDirection = normalizeDegree(mDirection
                                    + ((to - mDirection) * mInterpolator.getInterpolation(Math.abs(mover) > MAX_ROATE_DEGREE ? 0.4f
                                    : 0.3f)));// 增大或减小mDirection
                            compass.updateDirection(mDirection);

                        } else {
                            // Negative z acceleration means the screen faces down, so the target
                            // is mirrored: target 30 aims at 150, and negative results are
                            // absorbed by the wrap and normalizeDegree.
                            to = 180 - mTargetDirection;
                            if (to - mDirection > 180) {
                                to -= 360;
                            } else if (to - mDirection < -180) {
                                to += 360;
                            }
                            float mover = (to - mDirection);
                            if (Math.abs(mover) > MAX_ROATE_DEGREE) {
                                mover = mover > 0 ? MAX_ROATE_DEGREE : -1.0f * MAX_ROATE_DEGREE;
                            }
                            mDirection = normalizeDegree(mDirection
                                    + ((to - mDirection) * mInterpolator.getInterpolation(Math.abs(mover) > MAX_ROATE_DEGREE ? 0.4f
                                    : 0.3f)));// 增大或减小mDirection
                            compass.updateDirection(mDirection);
                        }

                    }
                    // Adds 20 per tick, so the blink check runs on every 11th tick, about every
                    // 220 ms.
                    if (rotatetime < 200) {
                        rotatetime += 20;
                    } else {
                        rotatetime = 0;
                        // Within 20 degrees of north, compass_n alternates between its two images
                        // on each check; outside that band it is reset to compassbg once if it was
                        // switched.
                        if ((mDirection <= 20) || (mDirection >= 340)) {
                            if (!ischange_n) {
                                ischange_n = true;
                                compass_n.setImageResource(R.drawable.compassbg2);
                            } else {
                                ischange_n = false;
                                compass_n.setImageResource(R.drawable.compassbg);
                            }
                        } else {
                            if (ischange_n) {
                                ischange_n = false;
                                compass_n.setImageResource(R.drawable.compassbg);
                            }
                        }
                    }

                    // This self-repost is what keeps the loop alive.
                    mHandler.postDelayed(mCompassViewUpdater, 20);
                }
            }
        };
    }

    public CompassView(Context context) {
        super(context);
        mContext = context;
        initResources();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initResources();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initResources();
    }

    public CompassView(Context context, boolean ismin) {
        super(context);
        mContext = context;
        // Set before initResources because it chooses which layout is inflated.
        this.ismin = ismin;
        initResources();
    }

    //初始化资源
    private void initResources() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!ismin) {
            inflater.inflate(R.layout.compassview, this);
        } else {
            inflater.inflate(R.layout.compassviewmin, this);
        }
        mDirection = 0.0f;// 初始化起始方向
        mTargetDirection = 0.0f;// 初始化目标方向
        mInterpolator = new AccelerateInterpolator();// 实例化 加速器
        mStopDrawing = true;// 关闭view的更新
        compass_n = (ImageView) findViewById(R.id.compass_n);
        // Without a view of this id, compass stays null and the loop stops on its first run.
        compass = (CompassPointerView) findViewById(R.id.compass);// 指南针绑定成功！

        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Only logs sensor availability; getDefaultSensor returns null for an absent type, and
        // that null is what the sensor fields then hold.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
            //是否支持Sensor.TYPE_ORIENTATION
            System.out.println("----------------TYPE_ORIENTATION存在");
        } else {
            System.out.println("----------------TYPE_ORIENTATION不存在");
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            System.out.println("----------------TYPE_ACCELEROMETER存在");
        } else {
            System.out.println("----------------TYPE_ACCELEROMETER不存在");
        }

        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            System.out.println("----------------TYPE_MAGNETIC_FIELD存在");
        } else {
            System.out.println("----------------TYPE_MAGNETIC_FIELD不存在");
        }


        asensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //加速度传感器
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); //地磁传感器
    }

    /**
     * The stop flag is cleared before the first post so the runnable does not exit at once.
     */
    public void register() {
        sensorManager.registerListener(sensorListener, // 用于实现SensorEventListener的接口对象
                asensor,// 需要监听的传感器
                SensorManager.SENSOR_DELAY_NORMAL); // 传递给监听器的效率

        sensorManager.registerListener(sensorListener, // 用于实现SensorEventListener的接口对象
                sensor,// 需要监听的传感器
                SensorManager.SENSOR_DELAY_NORMAL); // 传递给监听器的效率
        sensorManager.registerListener(sensorListener, // 用于实现SensorEventListener的接口对象
                mSensor,// 需要监听的传感器
                SensorManager.SENSOR_DELAY_NORMAL); // 传递给监听器的效率

        mStopDrawing = false;
        mHandler.postDelayed(mCompassViewUpdater, 20);
    }

    public void unregister() {
        // Setting the flag first keeps a running tick from reposting; removeCallbacks then drops
        // the pending one.
        mStopDrawing = true;
        mHandler.removeCallbacks(mCompassViewUpdater);
        sensorManager.unregisterListener(sensorListener);
    }

    public boolean getischange_n() {
        return ischange_n;
    }

    //正规化成0-359
    private float normalizeDegree(float degree) {
        // Java's % keeps the dividend's sign, so adding 720 keeps inputs down to -720
        // non-negative: -0.9 gives 359.1, and 370 gives 10.
        return (degree + 720) % 360;
    }

    String TAG = "----------";

    SharedPreferences sharedPreferences;

    /**
     * Reads the default SharedPreferences and returns an empty string for a missing key;
     * getlongitude works the same way.
     */
    public String getlatitude() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("latitude", "");
    }

    public String getlongitude() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("longitude", "");
    }



    /**
     * 计算
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        // Requires both sensor arrays to be already filled by the listener; no inclination matrix
        // is requested.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);// 根据加速度和磁场取得旋转矩阵
        SensorManager.getOrientation(R, values);
        // getOrientation gives azimuth in radians, from -π to π, so the logged degrees span -180
        // to 180, unlike the 0–359 range of mTargetDirection.
        values[0] = (float) Math.toDegrees(values[0]);

        Log.e(TAG, values[0] + "");
    }
}
