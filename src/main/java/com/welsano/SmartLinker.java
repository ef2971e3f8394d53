/*
 * Connects to a Bluetooth RFCOMM device and serves it as a SmartLinker, or as a sensor box, smart
 * cart or KD weather unit, chosen by the interface index given to the constructor. connect()
 * starts a ConnectThread in the first free slot of two parallel four-slot thread arrays. When its
 * socket connects, connect_step_2 swaps it for a ConnectedThread that feeds incoming bytes to
 * addMsgSmartLinkerQueue and carries writes. All writes pass through write(), which disconnects
 * after a run of failures. Sensor-box-style writes first go through interpretToSensorBox, which
 * tracks the measurement state and throttles stop commands. The slot arrays and the inherited
 * per-slot mState are changed inside methods synchronized on this object.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class SmartLinker extends SMBLBluetoothDevice {
	private static final String TAG = "SmartLinker";

	/**
	 * Slot i of both arrays pairs with mState[i]; a slot holds at most one connecting thread and
	 * one connected thread.
	 */
	protected ConnectThread[] mConnectThread = new ConnectThread[4];
	protected ConnectedThread[] mConnectedThread = new ConnectedThread[4];

	private boolean sb_IsMeasureRunning = false;
	/**
	 * Time of the last stop command actually sent; Long.MAX_VALUE means none has been sent yet.
	 */
	private long mSensorBoxCommandGap = Long.MAX_VALUE;

	private BluetoothType mSMBLDeviceType = BluetoothType.SMARTLINKER;
	
	public SmartLinker(Context c, SMBLInterface smblInterface, String deviceName,int deviceinterface, String remoteDeviceName) {
		super(c, smblInterface, deviceName,deviceinterface, remoteDeviceName);
		// The interface index is used as a BluetoothType ordinal, so an index out of range throws
		// here; a type other than the four handled makes writeBytes and getDeviceType throw
		// IllegalArgumentException.
		mSMBLDeviceType = BluetoothType.values()[deviceinterface];
	}

	@Override
	public int connect() {
		final ConnectState s = getState();
		if (s == ConnectState.CONNECTING) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		} else if (s == ConnectState.CONNECTED) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		// A new attempt starts only while the inherited connectcount is below 1, so repeated
		// polling does not spawn more threads; the caller sees NOT_CONNECT now and learns of
		// success on a later call.
		if(connectcount < 1)
		{
			connect_step_1(mAdapter.getRemoteDevice(mDeviceAddress),false);
			connectcount++;
		} 
		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	@Override
	public void setDisconnect() {
		Log.e(TAG, "setDisconnect  ");
		// Cancels every slot's threads first, then resets each slot's state to NONE.
		int threadsize = mConnectThread.length;
		for (int si = 0; si < threadsize; si++)
		{
			if (mConnectThread[si] != null) {
				mConnectThread[si].cancel();
				mConnectThread[si] = null;
			}

			if (mConnectedThread[si] != null) {
				mConnectedThread[si].cancel();
				mConnectedThread[si] = null;
			}
		}

		for (int i = 0; i < threadsize; i++)
			setState(ConnectState.NONE, i);
	}

	@Override
	public void closeDevice() {
		super.closeDevice();
	}

	@Override
	public int writeBytes(byte[] arr, int arrLength, I2C_IoTimeEventDesc eventDesc) {
		switch(mSMBLDeviceType) {
		case SMARTLINKER :
			// SmartLinker traffic always goes to slot 0.
			return write(arr, 0, arrLength, 0);
		case SENSORBOX : case SMARTCART : case KD_WEATHER:
			return interpretToSensorBox(arr, arrLength);
		default :
			throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}
	}

	@Override
	public InterfaceType getDeviceType() {
		switch(mSMBLDeviceType) {
		case SMARTLINKER :
			return InterfaceType.SMARTLINKER;
		case SENSORBOX :
			return InterfaceType.SMARTSENSORBOX;
		case SMARTCART :
			return InterfaceType.SMARTCART;
		case KD_WEATHER :
			return InterfaceType.KD_WEATHER;
		default :
			throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}
	}

	@Override
	public boolean isMeasuring() {
		switch(mSMBLDeviceType) {
		case SENSORBOX : case SMARTCART: case KD_WEATHER:
			return sb_IsMeasureRunning;
		default:
			return super.isMeasuring();
		}
	}
	
	private int interpretToSensorBox(byte[] arr, int arrLength){
		SMBLMessage pck = SMBLMessage.parsePacket(arr, arrLength);
	    
		// Nothing is sent and 0 is returned when the bytes do not parse into a message.
		if(pck == null){
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}
		switch(pck.getCommand()){
		case 268435466: // measurement start
            sb_IsMeasureRunning = true;
            break;
        case 268435470: // measurement stop
            sb_IsMeasureRunning = false;
            // A stop within 1000 ms of the last sent stop is dropped without updating the
            // timestamp: with a stop sent at t=5000, one at 5800 is dropped and one at 6200 is
            // sent. The measuring flag is cleared even when the write is dropped.
            if(mSensorBoxCommandGap != Long.MAX_VALUE && 1000 >= (Calendar.getInstance().getTimeInMillis() - mSensorBoxCommandGap) ) {
            	Log.d(TAG, "1000 ms 간격보다 작으면, write message를 무시한다(보내지 않는다).");
            	return 0;
            }
            mSensorBoxCommandGap = Calendar.getInstance().getTimeInMillis();
        	Log.d(TAG, "1000 ms 간격보다 크면 보낸다.");
            break;
		}
		
		return write(arr, 0, arrLength, 0);
	}
	 
	@Override
	protected synchronized int write(byte buffer[], int startIndex, int sendCount, int port) {
		ConnectedThread r=null;
		int retval=0;
		// Writes only when the slot is CONNECTED and has a ConnectedThread; otherwise it counts as
		// a failure (-1).
		if ( mState[port] == ConnectState.CONNECTED && (r = mConnectedThread[port]) != null ) {
			retval = r.write(buffer, startIndex, sendCount);
		} else {
			Log.e(TAG, "write error mState = "+mState);
			retval = -1;			
		}
		
		// Counts consecutive failures; the 11th in a row calls super.disconnect() and resets the
		// count, and any non-failing write also resets it.
		if(retval == -1){
			if(++write_error_count > 10){
				write_error_count = 0;
				super.disconnect();
			}
		} else write_error_count = 0; 
		
		return retval;
	}

	public int write_error_count = 0;

	private synchronized int connect_step_1(BluetoothDevice device, boolean secure) {
		Log.d(TAG, "connect to: " + device);
		int index= -1; 
		 // Picks the lowest slot with no ConnectedThread; when all four are occupied it throws.
		 for(int i = 0;i < mConnectedThread.length;i++)
		{
			 if(mConnectedThread[i] == null)
			 {
				 index = i;
				 break;
			 }
		} 
		if(index < 0)
			throw new IllegalArgumentException("뭐지? 위에서 다 체크했기때문에 0이 나올 수가 없는데..");
		
		if (mState[index] == ConnectState.CONNECTING) {
			if (mConnectThread[index] != null) {
				mConnectThread[index].cancel();
				mConnectThread[index] = null;
			}
		}
		
		
		if (mConnectedThread[index] != null) {
			mConnectedThread[index].cancel();
			mConnectedThread[index] = null;
		}
		
		// The thread starts before the slot is marked CONNECTING, and the slot index is returned
		// to the caller.
		mConnectThread[index] = new ConnectThread(device, secure, index );

		mConnectThread[index].start();
		setState(ConnectState.CONNECTING, index);

		return index;
	}

	private synchronized void connect_step_2(BluetoothSocket socket, BluetoothDevice device, final String socketType, int index) {
		Log.d(TAG, "connected, Socket Type:" + socketType);

		// Runs from ConnectThread.run after a successful connect; it replaces whatever the slot
		// holds with a ConnectedThread bound to the device address and marks the slot CONNECTED.
		if (mConnectThread[index] != null) {
			mConnectThread[index].cancel();
			mConnectThread[index] = null;
		}

		if (mConnectedThread[index] != null) {
			mConnectedThread[index].cancel();
			mConnectedThread[index] = null;
		}

		mConnectedThread[index] = new ConnectedThread(socket, socketType, device.getAddress(), index);
		mConnectedThread[index].start();
		setState(ConnectState.CONNECTED, index);
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice; 
		private String mSocketType;
		private final int mIndex;
		public ConnectThread(BluetoothDevice device, boolean secure, int index ) {
			mmDevice = device;
			BluetoothSocket tmp = null; 
			mSocketType = secure ? "Secure" : "Insecure";
			mIndex = index;
			try { 
				// MY_UUID_SECURE and MY_UUID_INSECURE are inherited; if creation throws, mmSocket
				// stays null, so run() fails in connect() and the general catch resets the slot to
				// NONE.
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
			}

			mmSocket = tmp;
		}

		public void run() {
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket=" + mmSocket);
			setName("SMBLBluetoothDevice@ConnectThread");

			// Discovery is cancelled first because an ongoing scan slows RFCOMM connection setup.
			mAdapter.cancelDiscovery(); 
			
			try {
				Log.d(TAG, "mmSocket.connect() start");

				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());

				try {
					mmSocket.close();

					SmartLinker.this.setState(ConnectState.NONE, mIndex);
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				return;
			}
			catch (Exception e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				if (mmSocket != null) {
					try {
						mmSocket.close();
					} catch (IOException e2) {
						Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
					}
				}
				SmartLinker.this.setState(ConnectState.NONE, mIndex);
				return;
			}

			// The slot's connecting reference is cleared before the socket is handed to
			// connect_step_2.
			synchronized (this) {
				mConnectThread[mIndex] = null;
			}

			int tmpport = mIndex;
			connect_step_2(mmSocket, mmDevice, mSocketType, tmpport);
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		public final String mAddress;
		public final int mIndex;
		public ConnectedThread(BluetoothSocket socket, String socketType, String address, int index) {
			Log.d(TAG, "create ConnectedThread: " + socketType);
						 
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			mIndex = index;
			mAddress = address;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			} 
 
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			isthreadrun = true;
		}
	 

		private boolean isClosed = false; 
		private boolean isthreadrun = false;
		public void run() { 
			Log.i(TAG, "BEGIN mConnectedThread");
		    setName("SMBLBluetoothDevice@ConnectedThread");
			byte[] buffer = new byte[8192];
			int bytes; 
			// Blocks on read and hands each chunk of up to 8192 bytes to the queue, reusing one
			// buffer; the loop ends when cancel() clears isthreadrun or a read fails.
			while (isthreadrun) {
				try {
					bytes = mmInStream.read(buffer); 
				    if(bytes > 0)
				    	SmartLinker.this.addMsgSmartLinkerQueue(buffer, bytes); 
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					// Only a thread still registered in its slot clears the slot and resets the
					// state, so a failing thread that was already replaced leaves the new one
					// alone.
					synchronized (SmartLinker.this) {
						if (mConnectedThread[mIndex] == this) {
							mConnectedThread[mIndex] = null;
							cancel();
							SmartLinker.this.setState(ConnectState.NONE, mIndex);
						}
					}
					break;
				}
			}
		} 

		
		/**
		 * Returns the full length on success and -1 on an IOException; it is synchronized so
		 * writes on one socket do not interleave.
		 */
		public synchronized int write(byte[] buffer, int startIndex, int length) { 
			 

				try {
					mmOutStream.write(buffer, startIndex, length); 

				} catch (IOException e) {
					Log.e(TAG, "Exception during write", e);
					return -1;
				}
				return length;


		}
		
		public void cancel() {
			// isClosed makes cancel() run at most once; closing the socket also unblocks a pending
			// read in run().
			if (!isClosed) {
				try {
					Log.d("kbm", "Bluetooth Device # ConnectedThread@cancel");
					isClosed = true;  

					mmInStream.close();
					mmOutStream.close();
					mmSocket.close();
					isthreadrun = false;
				} catch (IOException e) {
					Log.e(TAG, "close() of connect socket failed", e);
				}
			}
		}

	}

	@Override
	public int getAckTimeoutMS() {
		return 400;
	}

	@Override
	public int getSleepTimeoutMS() {
		return 150;
	}
}
