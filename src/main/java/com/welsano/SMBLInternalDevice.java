/*
 * Emulates an SMBL device on top of the phone's accelerometer, light sensor and gyroscope.
 * writeBytes parses each incoming command packet and answers by queuing a reply message, and
 * readBytes drains those queued replies into the caller's byte array. onSensorChanged keeps the
 * latest reading of each sensor and also appends it to a per-sensor history array. Snapshot
 * requests read the latest values, while a CountDownTimer started by a measurement command
 * periodically packs the history into realtime messages. pushSendQueue wakes a thread blocked in
 * waitReadData, and setDisconnect stops the timer and unregisters the sensors that connect
 * registered.
 */
package com.welsano;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.util.Log;

import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SMBLInternalDevice extends SMBLDevice implements SensorEventListener {
    public static final int mSendMessageQue_size = 64 * 1024;
    /**
     * Capacity of each history array. The event counters are clamped to real_count_max - 1, so a
     * flood of events between ticks keeps overwriting the last slot instead of running past the
     * end.
     */
    public static final int real_count_max = 256;


    public int ACK_CMD_TIMEOUT_MS = 50; //ms의 ACK을 아직못하는 경우 Timeout처리

    private SensorManager sensorManager = null;
    private Sensor accelerormeterSensor = null;
    private Sensor lightSensor = null;
    private Sensor gyroSensor = null;

    /**
     * History of readings since the last realtime tick, one slot per sensor event, indexed by the
     * matching _dataCount field.
     */
    private double xx[] = new double[ real_count_max],yy[] = new double[ real_count_max],zz[] = new double[ real_count_max], light[] = new double[ real_count_max];
    private double gyro_xx[] = new double[real_count_max],gyro_yy[] = new double[real_count_max], gyro_zz[] = new double[real_count_max];

    /**
     * Number of events stored since the last tick for each sensor. They are reset by measurestart
     * and after each realtime message is queued.
     */
    private int _dataCountAcceleroMeter=0;
    private int _dataCountLight=0;
    private int _dataCountGyroScope=0;
    /**
     * Most recent value per sensor axis. Snapshot replies read these, and a tick uses them to pad
     * history when too few events arrived.
     */
    private double xx_snap, yy_snap, zz_snap, light_snap, gyro_xx_snap, gyro_yy_snap, gyro_zz_snap;

    /**
     * Outgoing reply messages. Each ByteBuffer's position marks how much of it readBytes has
     * already copied out.
     */
    private Queue<ByteBuffer> _sendQueue = new LinkedBlockingQueue<ByteBuffer>();
    /**
     * Snapshot query parameters last decoded from a packet, reused by the repeat snapshot command.
     */
    private I2C_IoTimeEventDesc mSnapshotReadQuery_LastParam;

    /**
     * Wall-clock time of the last realtime message; each tick counts the intervals elapsed since
     * then.
     */
    private long measure_send_time_ms = 0;
    /**
     * Running timestamp in milliseconds written into each realtime message, advanced by the
     * nominal interval times the sample count.
     */
    private int measureRealtime = 0;
    private int measureinterval_ms = 0;
    private CountDownTimer measureTimer;
    /**
     * Monitor used only to signal queued replies from pushSendQueue to waitReadData.
     */
    private Object mReadSyncObj = new Object();

    /**
     * Slave address a query must name for a channel to be served by the internal sensors.
     */
    public static final int INNER_SENSORS_SLAVEADDRESS=0x10;

    /**
     * Reports which of the three supported sensor types have a default sensor, in the order
     * accelerometer, light, gyroscope. Absent types are skipped, so an empty list means none is
     * available.
     */
    public static List<Integer> getEnabledInternalSensors(SensorManager SM) {
        List<Integer> enabledSensors = new ArrayList<>();
        if(SM.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            enabledSensors.add(Sensor.TYPE_ACCELEROMETER);
        if(SM.getDefaultSensor(Sensor.TYPE_LIGHT) != null)
            enabledSensors.add(Sensor.TYPE_LIGHT);
        if(SM.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
            enabledSensors.add(Sensor.TYPE_GYROSCOPE);
        return enabledSensors;
    }

    @Override
    public SMBLMessageSimple getSimpleMsg(){
        // This device has no simple message form, so callers always get null here.
        return null;
    };

    @Override
    public InterfaceType getDeviceType() {
        return InterfaceType.INTERNAL;
    }
    @Override
    public ConnectionType getDeviceConnectType() {
        return ConnectionType.INTERNAL;
    }
    @Override
    public String getDeviceName() {
        return "Android internal sensors";
    }
    @Override
    public int getAckTimeoutMS() { return ACK_CMD_TIMEOUT_MS; }

    /**
     * open_option is a bit mask: bit 0 selects the accelerometer, bit 1 the light sensor and bit 2
     * the gyroscope. For example, 5 (binary 101) opens the accelerometer and gyroscope only. A
     * selected sensor stays null if the hardware lacks it, and no listener is registered until
     * connect.
     */
    public SMBLInternalDevice(SensorManager SM, int open_option) {
        sensorManager = SM;

        if ((open_option & 0x1) == 0x1 ) {
            accelerormeterSensor =  sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if ((open_option>>1 & 0x1) == 0x1 ) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
        if ((open_option>>2 & 0x1) == 0x1 ) {
            gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        Log.e("kbm", "SMBLInternalDevice open_option=" + open_option + "accelerormeterSensor=" + accelerormeterSensor + "lightSensor=" + lightSensor + "gyroSensor=" + gyroSensor);
    }

    @Override
    public void closeDevice() {
        // Closing does the same work as disconnecting.
        setDisconnect();
    }

    /**
     * Rewinds the buffer so readBytes copies it from the start, queues it, then wakes one waiter.
     * notify must be called while holding mReadSyncObj.
     */
    private void pushSendQueue(ByteBuffer sendbuffer) {
        sendbuffer.position(0);
        _sendQueue.add(sendbuffer);
        synchronized (mReadSyncObj) {
            mReadSyncObj.notify();
        }
    }

    @Override
    public void setDisconnect() {
        // The timer is stopped first so no further realtime messages are queued after the sensors
        // are released.
        measurestop();
        if(accelerormeterSensor!=null) {
            sensorManager.unregisterListener(this, accelerormeterSensor);
            // Nulling each field means a later connect sees no sensors and returns not-connected.
            // It also means the availability mask reports the sensor as absent, so the same
            // instance cannot be reconnected.
            accelerormeterSensor = null;
        }
        if(lightSensor!=null) {
            sensorManager.unregisterListener(this, lightSensor);
            lightSensor = null;
        }
        if(gyroSensor!=null) {
            sensorManager.unregisterListener(this, gyroSensor);
            gyroSensor = null;
        }
    }

    @Override
    public int connect() {
        // Fails when there is no manager, or when none of the requested sensors was found in the
        // constructor.
        if( sensorManager == null || (accelerormeterSensor == null && lightSensor == null && gyroSensor == null)) {
            return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        }

        if(accelerormeterSensor!=null) {
            // Each selected sensor delivers its events to onSensorChanged at the game rate.
            sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if(lightSensor!=null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if(gyroSensor!=null) {
            sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
    }

    @Override
    public int writeBytes(byte[] buffer, int count, I2C_IoTimeEventDesc desc) {
        // Each call handles one whole packet. A packet that fails to parse is logged and reported
        // as 0 bytes written. Any parsed packet, handled or not, returns count.
        SMBLMessage msg = SMBLMessage.parsePacket(buffer,count);
        if( msg == null ) {
            Log.e("SK", "InterDevice 에 보내진 메시지를 만드는 부분에 버그가 있다!");
            return 0;
        }

        SMBLMessage rtn = null;

        // Each command handled below queues exactly one reply. A command not listed is accepted
        // without any reply.
        switch ( msg.getCommand() ) {
            // This command, the next one and 302006272 are each acknowledged with an empty message
            // under a reply command code.
            case 268435456:
                rtn = SMBLMessage.createMessage(268435457, null, 0, 0);
                pushSendQueue(rtn.getBuffer());
                break;

            case 268435464:
                rtn = SMBLMessage.createMessage(268435465, null, 0, 0);
                pushSendQueue(rtn.getBuffer());
                break;

            // Replies with four bytes. Byte 0 is a mask of the available sensors (1 accelerometer,
            // 2 light, 4 gyroscope), byte 1 is zero, and bytes 2 and 3 are 0xff. For example, with
            // the accelerometer and gyroscope present the mask is 0x05.
            case 268435473:
                byte[] send_bytes = new byte[4];
                send_bytes[3]=(byte)0xff;
                send_bytes[2]=(byte)0xff;
                send_bytes[1]=(byte)0x00;

                byte availChannelMask = (byte) (accelerormeterSensor != null ? 0x01 : 0x0);
                availChannelMask |= (byte) (lightSensor != null ? 0x02 : 0x0);
                availChannelMask |= (byte) (gyroSensor != null ? 0x04 : 0x0);
                send_bytes[0]=availChannelMask;
                pushSendQueue(SMBLMessage.createMessage(268435474,send_bytes,0,send_bytes.length).getBuffer());
                break;
            case 302006272:
                pushSendQueue(SMBLMessage.createMessage(302006273,null,0,0).getBuffer());
                break;

            case 268435466:
                if( true ){
                    // Decodes the measurement parameters from offset 12 into mdescrun, which every
                    // timer tick reads to decide which channels to send. The acknowledgment is
                    // queued before measurestart, so it always precedes the first realtime
                    // message.
                    mdescrun.DeserializeData(msg.getBuffer(),12);

                    rtn = SMBLMessage.createMessage(268435467, null, 0, 0);
                    pushSendQueue(rtn.getBuffer());
                    // TimeInterval_US is in microseconds; measurestart converts it to
                    // milliseconds.
                    measurestart(mdescrun.TimeInterval_US);
                }

                break;

            case 268435470:
                rtn = SMBLMessage.createMessage(268435471, null, 0, 0);
                pushSendQueue(rtn.getBuffer());
                // The acknowledgment is queued before the timer is cancelled.
                measurestop();
                break;

            case 268435462:
            case 352321553:
                if( true ) { // 나중을위해 들여쓰기유지
                    I2C_IoTimeEventDesc mQuery;

                    // 반복 요청은 마지막으로 받은 파라미터를 다시 사용한다.
                    if(352321553!=msg.getCommand()||(mSnapshotReadQuery_LastParam==null)){
                        mQuery = new I2C_IoTimeEventDesc();
                        mQuery.DeserializeData(msg.getBuffer(), 12);
                        mSnapshotReadQuery_LastParam = mQuery;
                    } else {
                        mQuery = mSnapshotReadQuery_LastParam;
                    }


                    // Reply layout: four little-endian ints at offsets 0 to 12 give each channel's
                    // payload length in bytes. From offset 16 the channel payloads follow, packed
                    // in channel order. The worst case is 16 plus four 12-byte payloads, well
                    // under 128.
                    ByteBuffer mLastSnapshotBuffer = ByteBuffer.allocate(128); //8채널 x 4 x 4
                    mLastSnapshotBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    mLastSnapshotBuffer.clear();
                    mLastSnapshotBuffer.putInt(0);
                    mLastSnapshotBuffer.putInt(0);
                    mLastSnapshotBuffer.putInt(0);
                    mLastSnapshotBuffer.putInt(0);
                    int payload_totalsize=0;
                    int no_internal_enabled =1;
                    // Only channels that are enabled and address INNER_SENSORS_SLAVEADDRESS are
                    // served; the others keep a zero length. The payload kind is chosen first by
                    // the word address, where zero means device ID, and then by the sensor code in
                    // Reserved4.
                    for(int idx =0; idx < 4; idx++) {
                        if( mQuery.ChannelEnable[idx] != 1 || mQuery.SlaveAddr[idx] != INNER_SENSORS_SLAVEADDRESS)
                            continue;
                        else no_internal_enabled=0;
                        // Only the first word-address byte of each channel, at idx*8, is checked.
                        if(mQuery.WordAddr[idx*8]==0x00){ //wordaddr 를 0으로 놓으면 Device raw id이다.
                            // Indexed putInt writes at an absolute offset and leaves the position
                            // alone, so it overwrites the zero header written above in place.
                            mLastSnapshotBuffer.putInt(4*idx, 4);
                            if(idx==0) {
                                mLastSnapshotBuffer.putInt(payload_totalsize+16,0x12345678); //인터널 가속도 정적 ID
                                payload_totalsize +=4;
                            }
                            else if(idx==1) {
                                mLastSnapshotBuffer.putInt(payload_totalsize+16,0x12345677); //인터널 광센서 정적 ID
                                payload_totalsize +=4;
                            }
                            else if(idx==2) {
                                mLastSnapshotBuffer.putInt(payload_totalsize+16,0x12345676); //인터널 자이로
                                payload_totalsize +=4;
                            }
                        }
                        else if(mQuery.Reserved4[idx] == SENSOR_ID_CODE.SC_TRIAXIALACCELERATION_INNER.mValue){

                            mLastSnapshotBuffer.putInt(4*idx, 12);
                            // Readings are scaled by 1000 and truncated toward zero. For example,
                            // an x of 9.8066 becomes 9806.
                            int p_xx_1000 = (int) ( xx_snap * 1000 );
                            int p_yy_1000 = (int) ( yy_snap * 1000);
                            int p_zz_1000 = (int) ( zz_snap * 1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+16, p_xx_1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+20, p_yy_1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+24, p_zz_1000);
                            payload_totalsize +=12;
                        }
                        else if(mQuery.Reserved4[idx] == SENSOR_ID_CODE.SC_LIGHT_INNER.mValue){

                            mLastSnapshotBuffer.putInt(4*idx, 4);
                            int p_light_1000 = (int) ( light_snap* 1000 );
                            mLastSnapshotBuffer.putInt(payload_totalsize+16, p_light_1000);
                            payload_totalsize +=4;
                        }
                        else if(mQuery.Reserved4[idx] == SENSOR_ID_CODE.SC_GYROSCOPE_INNER.mValue){

                            mLastSnapshotBuffer.putInt(4*idx, 12);
                            int p_xx_1000 = (int) ( gyro_xx_snap * 1000 );
                            int p_yy_1000 = (int) ( gyro_yy_snap * 1000);
                            int p_zz_1000 = (int) ( gyro_zz_snap * 1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+16, p_xx_1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+20, p_yy_1000);
                            mLastSnapshotBuffer.putInt(payload_totalsize+24, p_zz_1000);
                            payload_totalsize +=12;

                        }
                    }
                    // If any channel matched, the header and packed payload are sent. For example,
                    // the accelerometer on channel 0 and light on channel 1 give lengths 12, 4, 0,
                    // 0 and 16 + 16 = 32 bytes. If no channel matched, an empty message under a
                    // different command is sent instead.
                    if( no_internal_enabled == 0) {
                        rtn = SMBLMessage.createMessage(302002177, mLastSnapshotBuffer.array(), 0, 16 + payload_totalsize);
                    }
                    else{
                        rtn = SMBLMessage.createMessage(302002176, null, 0, 0);
                    }
                    pushSendQueue(rtn.getBuffer());
                }

                break;

            case 362807298:
                // Answered with an empty reply under its own reply code.
                rtn = SMBLMessage.createMessage(362807328, null, 0, 0);
                pushSendQueue(rtn.getBuffer());
                break;

            case 362807297:
                ByteBuffer recvQueue =msg.getBuffer();
                I2C_ReadWriteSimpleDesc readparam = new I2C_ReadWriteSimpleDesc();
                readparam.DeserializeData(recvQueue, 12);
                SMBLMessage pSendMessage = null ;
                // Only a read addressed to the internal slave address whose first data byte is
                // 0x89 gets an ID reply. Anything else gets an empty reply under a different
                // command.
                if(readparam.SlaveAddr == INNER_SENSORS_SLAVEADDRESS && readparam.RWData[0] == (byte)0x89) { //스냅샷과 마친가지로 wordAddr 필요없다.
                    //달라는 wordAddr가 왔는데, 0x89 인 경우 Device id 를 달라는 요청이다.
                    ByteBuffer reply_Buffer = ByteBuffer.wrap(readparam.RWData);
                    reply_Buffer.order(ByteOrder.LITTLE_ENDIAN);
                    switch (readparam.Channel) {
                        case 0x00:
                            reply_Buffer.putInt(0, 0x12345678); //인터널 가속도 정적 ID
                            break;
                        case 0x01:
                            reply_Buffer.putInt(0, 0x12345677); //인터널 광센서 정적 ID
                            break;
                        case 0x02:
                            reply_Buffer.putInt(0, 0x12345676); //인터널 자이로
                            break;
                    }
                    byte serialParam[] = readparam.serializeData();
                    pSendMessage = SMBLMessage.createMessage(362807312, serialParam, 0, serialParam.length);
                }
                else
                    pSendMessage = SMBLMessage.createMessage(363855904, null, 0, 0);
                pushSendQueue(pSendMessage.getBuffer()); //메시지 보낸다!!
                break;
        } // switch end

        return count;
    }

    @Override
    public int readBytes(byte[] buffer, int count) {
        // Copies queued reply bytes into buffer, up to count bytes, spanning as many messages as
        // fit. A message that does not fit is copied in part, and its position is advanced so the
        // next call resumes mid-message. For example, queued messages of 20 and 30 bytes with
        // count 32 copy all 20 and 12 of the 30, leaving 18. Returns 0 when the queue is empty.
        int current = 0;
        while( !_sendQueue.isEmpty() ) {
            ByteBuffer cur = _sendQueue.element();
            // Remaining length is measured from the buffer's capacity, so the whole backing array
            // of each message is sent.
            if( cur.capacity() - cur.position() <= count - current ) {
                int cursize = cur.capacity() - cur.position();
                System.arraycopy(cur.array(),cur.position(),buffer,current,cursize);
                // A message leaves the queue only once it has been fully copied.
                _sendQueue.poll();
                current += cursize;
            }
            else {
                System.arraycopy(cur.array(),cur.position(),buffer,current,count - current);
                cur.position(cur.position() + (count - current));
                current = count;
            }

            if (count == current)
                break;
        }
        return current;
    }
    /**
     * Measurement parameters from the last start command, read on every timer tick.
     */
    private I2C_IoTimeEventDesc mdescrun = new I2C_IoTimeEventDesc();
    @Override
    public boolean hasReadData() {
        // True while at least one reply is waiting to be read.
        return _sendQueue.size() == 0 ? false : true;
    }
    @Override
    public void waitReadData(int waitms)
    {
        // Blocks for up to waitms milliseconds or until pushSendQueue notifies; a waitms of 0
        // waits until notified. An exception just ends the wait early. A reply queued before this
        // call does not wake it, so callers should check hasReadData first.
        synchronized (mReadSyncObj) {
            try {
                mReadSyncObj.wait(waitms);
            }
            catch(Exception exp){
            }
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates both the snapshot value and the next history slot for its sensor
        // type. The assignments are chained, so both hold the same reading.
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                xx_snap = xx[ _dataCountAcceleroMeter] = event.values[0];
                yy_snap = yy[ _dataCountAcceleroMeter] = event.values[1];
                zz_snap = zz[ _dataCountAcceleroMeter] = event.values[2];

                _dataCountAcceleroMeter++;
                if( _dataCountAcceleroMeter >= real_count_max )
                    _dataCountAcceleroMeter = real_count_max -1; //배열범위 밖으로 나가진 않지만, 리얼타임 계산에 필요해서...
                break;
            case Sensor.TYPE_LIGHT:
                light_snap = light[ _dataCountLight] = event.values[0];
                _dataCountLight++;
                if( _dataCountLight >= real_count_max )
                    _dataCountLight = real_count_max -1; //배열범위 밖으로 나가진 않지만, 리얼타임 계산에 필요해서...
                break;

            case Sensor.TYPE_GYROSCOPE:

                gyro_xx_snap = gyro_xx[ _dataCountGyroScope] = event.values[0];
                gyro_yy_snap = gyro_yy[ _dataCountGyroScope] = event.values[1];
                gyro_zz_snap = gyro_zz[ _dataCountGyroScope] = event.values[2];

                _dataCountGyroScope++;
                if( _dataCountGyroScope >= real_count_max )
                    _dataCountGyroScope = real_count_max -1; //배열범위 밖으로 나가진 않지만, 리얼타임 계산에 필요해서...
                break;

            default:
                Log.w("SK", "처리되지 않은 타입의 센서가 있습니다. 여기를 구현해야 합니다.!");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Cancels any running timer, clears the history counters, and starts a new CountDownTimer
     * ticking every interval. Because its duration is Long.MAX_VALUE, it effectively runs until
     * cancelled.
     */
    private void measurestart(int _interval_US)
    {
        if( measureTimer != null ) {
            measureTimer.cancel();
            measureTimer = null;
        }

        _dataCountAcceleroMeter=0;
        _dataCountLight=0;
        _dataCountGyroScope=0;
        measure_send_time_ms = System.currentTimeMillis();
        // Integer division truncates: 2500 us becomes 2 ms, and anything under 1000 us becomes 0,
        // which is raised to 1 ms.
        measureinterval_ms = _interval_US /1000;
        if( measureinterval_ms == 0 ) measureinterval_ms = 1;

        Log.e("Critical", "Time Interval : " + _interval_US);
        measureTimer = new CountDownTimer(Long.MAX_VALUE, measureinterval_ms ) {
            @Override
            public void onTick(long millisUntilFinished) {
                ByteBuffer mRTBuffer = ByteBuffer.allocate(4096);
                mRTBuffer.order(ByteOrder.LITTLE_ENDIAN);
                long cur_send_time = System.currentTimeMillis();
                // The number of samples to send is the number of intervals elapsed since the last
                // message, rounded to the nearest. For example, with a 10 ms interval and 37 ms
                // elapsed, (37 + 5) / 10 = 4. The result is capped at 100, and a negative value
                // becomes 1. Zero sends nothing, and the time keeps accumulating for the next
                // tick.
                int count = (int) ((cur_send_time - measure_send_time_ms + measureinterval_ms/2) / measureinterval_ms);
                if( count > 100 ) count = 100; // 한 번에 최대 100개까지만 보낸다.
                if( count < 0 ) count = 1;

                int src_start_xx =0 ;
                int src_start_light =0;
                int src_start_gyro_xx =0;

                int p_x=0, p_y=0, p_z=0;

                // When fewer events arrived than count, the missing slots repeat the latest value.
                // When more arrived, only the newest count are sent, by starting at dataCount
                // minus count. For example, count 4 with 6 accelerometer events sends slots 2 to
                // 5.
                if( count > _dataCountAcceleroMeter ) { //리얼타임은 아니면서 카운트에 맞춰 내보내줘야한다면...
                    for(int idx =0; idx < count - _dataCountAcceleroMeter; idx++) { //모자란 부분 만큼 복충한다.
                        xx[_dataCountAcceleroMeter+idx] = xx_snap;
                        yy[_dataCountAcceleroMeter+idx] = yy_snap;
                        zz[_dataCountAcceleroMeter+idx] = zz_snap;
                    }
                } else if( count < _dataCountAcceleroMeter ) { //나중에수의 차이의 절대값만큼 앞에 부분은 잘라버린다.
                    src_start_xx = _dataCountAcceleroMeter - count;
                }
                ////////////===============

                if( count > _dataCountLight)
                { //리얼타임은 아니면서 카운트에 맞춰 내보내줘야한다면...
                    for(int idx =0; idx < count - _dataCountLight ; idx++) //모자란부분만큼 복음
                        light[ _dataCountLight +idx] = light_snap;
                } else if( count < _dataCountLight) { //나중에수의 차이의 절대값만큼 앞에 부분은 잘라버린다.
                    src_start_light = _dataCountLight - count;
                }
                ////////////===============

                if( count > _dataCountGyroScope) { //리얼타임은 아니면서 카운트에 맞춰 내보내줘야한다면...
                    for(int idx =0; idx < count - _dataCountGyroScope; idx++) {
                        gyro_xx[ _dataCountGyroScope +idx] = gyro_xx_snap;
                        gyro_yy[ _dataCountGyroScope +idx] = gyro_yy_snap;
                        gyro_zz[ _dataCountGyroScope +idx] = gyro_zz_snap;
                    }
                } else if( count < _dataCountGyroScope ) { //나중에수의 차이의 절대값만큼 앞에 부분은 잘라버린다.
                    src_start_gyro_xx = _dataCountGyroScope - count;
                }
                ////////////===============
                if( count > 0 ) {
                    // The header is five ints, 20 bytes in all. The first four are per-channel
                    // payload lengths: 12 bytes per sample for the three-axis channels and 4 for
                    // channels 1 and 3, or 0 when a channel is disabled. The fifth is the running
                    // timestamp.
                    if (mdescrun.ChannelEnable[0] == 1)
                        mRTBuffer.putInt( count * 12); //인터널 가속도 카운트
                    else
                        mRTBuffer.putInt( 0); //인터널 가속도 미사용
                    if (mdescrun.ChannelEnable[1] == 1)
                        mRTBuffer.putInt( count * 4); //인터널 광센서 카운트
                    else
                        mRTBuffer.putInt( 0); //인터널 광센서 미사용
                    if (mdescrun.ChannelEnable[2] == 1)
                        mRTBuffer.putInt( count * 12);
                    else
                        mRTBuffer.putInt( 0); //인터널 자이로
                    if (mdescrun.ChannelEnable[3] == 1)
                        mRTBuffer.putInt( count * 4);
                    else
                        mRTBuffer.putInt( 0);
                    mRTBuffer.putInt(measureRealtime); //timeEpos

                    int payload_size = 0;
                    int dataIdx=0;
                    // Payloads follow in channel order, each value multiplied by 1000 and
                    // truncated to an int, matching the snapshot scaling.
                    if (mdescrun.ChannelEnable[0] == 1)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            dataIdx = i+src_start_xx;
                            p_x = (int) (xx[dataIdx] * 1000.0);
                            p_y = (int) (yy[dataIdx] * 1000.0);
                            p_z = (int) (zz[dataIdx] * 1000.0);
                            mRTBuffer.putInt(p_x);
                            mRTBuffer.putInt(p_y);
                            mRTBuffer.putInt(p_z);
                            payload_size +=4*3;
                        }
                    }

                    if (mdescrun.ChannelEnable[1] == 1)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            dataIdx=i +src_start_light ;
                            p_x = (int) (light[dataIdx] * 1000.0);
                            mRTBuffer.putInt(p_x);
                            payload_size +=4;
                        }
                    }


                    if (mdescrun.ChannelEnable[2] == 1)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            dataIdx=i+src_start_gyro_xx;
                            p_x = (int) (gyro_xx[dataIdx] * 1000.0);
                            p_y = (int) (gyro_yy[dataIdx] * 1000.0);
                            p_z = (int) (gyro_zz[dataIdx] * 1000.0);
                            mRTBuffer.putInt(p_x);
                            mRTBuffer.putInt(p_y);
                            mRTBuffer.putInt(p_z);
                            payload_size +=4*3;
                        }
                    }

                    SMBLMessage realtimemsg=null;

                    // The length is the 20-byte header plus the payload. For example,
                    // accelerometer and light with count 4 give 48 + 16 = 64 payload bytes, 84 in
                    // all. At most 100 samples of 28 bytes plus the header fit in 4096.
                    realtimemsg = SMBLMessage.createMessage(302002178, mRTBuffer.array(), 0, payload_size+20);
                    pushSendQueue(realtimemsg.getBuffer());
                    // The timestamp advances by nominal sample time rather than wall-clock time: 4
                    // samples at 10 ms add 40.
                    measureRealtime += measureinterval_ms * count;
                    measure_send_time_ms = cur_send_time;

                    // The counters reset so the next tick gathers only events that arrive after
                    // this message.
                    _dataCountAcceleroMeter = 0;
                    _dataCountLight = 0;
                    _dataCountGyroScope = 0;
                }
            }
            @Override
            public void onFinish() {

            }
        };
        // The timestamp restarts at zero for each new measurement, before the first tick.
        measureRealtime = 0;
        measureTimer.start();
    }

    /**
     * Only cancels the timer; the reference is kept, and measurestart cancels and replaces it on
     * the next start.
     */
    private void measurestop() {
        if( measureTimer != null ) {
            measureTimer.cancel();
        }
    }
}
