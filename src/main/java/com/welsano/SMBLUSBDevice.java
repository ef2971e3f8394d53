/*
 * Drives a USB-attached board through Android's USB host API. connect() scans the attached devices
 * and keeps only accepted product/vendor pairs, using findMenteeInterface. It asks for permission
 * once, opens the device and picks its bulk OUT and bulk IN endpoints. writeBytes and readBytes
 * then move raw bytes over those endpoints with short bulk transfers. MBLSimpleCommand packs text
 * commands into a fixed 32-byte payload inside an SMBLMessage for FREELINKER2 and
 * MAX_CUBE_TAB_PLUS boards. The connected flag, the permission flag, the connection and the
 * endpoints are shared state, and closeDevice and setDisconnect reset it.
 */
package com.welsano;

import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

public class SMBLUSBDevice extends SMBLDevice {



	/**
	 * Value returned by getAckTimeoutMS; it is public and not final, so other code can change it
	 * at run time.
	 */
	public int ACK_CMD_TIMEOUT_MS = 100;
 
     
	UsbDevice mDevice;

	public  String debug_msg = "";


	@Override
	public String getDeviceName() {
		return "";
	}
 
	@Override
	public ConnectionType getDeviceConnectType() {
		return ConnectionType.USB;
	}
      
	/**
	 * Bulk endpoints chosen by connect(); writeBytes and readBytes do nothing and return 0 while
	 * the matching one is null.
	 */
	UsbEndpoint epOut = null;
	UsbEndpoint epIn = null;
	UsbDeviceConnection connection = null;
	 
	private UsbManager mManager;
	PendingIntent mPermissionIntent;
	public SMBLUSBDevice(UsbManager mm,  PendingIntent intent) {
		mManager = mm;
		mPermissionIntent = intent;
	}
	
	@Override
	public void closeDevice() {
		// Resources are released only when a connection exists, but the permission flag is cleared
		// in every case, so the next connect() issues a fresh permission request.
		if(connection != null)
		{
			connection.close();
			mDevice = null;
			connection = null;
			epOut = epIn = null;
		}
		usbPermissionFlg = false; 
	}
	
	/**
	 * Set once both bulk endpoints were found; connect() returns early on it, and readBytes and
	 * writeBytes require it.
	 */
	private boolean IsMenteeconneted = false;
	/**
	 * Set once requestPermission has been issued, which keeps connect() from repeating the request
	 * on every poll.
	 */
	private boolean usbPermissionFlg = false;

	@Override
	public InterfaceType getDeviceType() {
		
		// Maps the BluetoothType given to setDeviceType onto an InterfaceType; the NONE default
		// makes MBLSimpleCommand and userCalibrationInfo do nothing.
		switch(BTDeviceType) {
			case MAX_CUBE_TAB_PLUS :
				return InterfaceType.MAX_CUBE_TAB_PLUS;
			case FREELINKER2:
				return InterfaceType.FREELINKER2;
			case FREELINKER:
				return InterfaceType.FREELINKER;
			case SMARTLINKER:
				return InterfaceType.SMARTLINKER;
			case SENSORBOX:
				return InterfaceType.SMARTSENSORBOX;
			case SMARTCART:
				return InterfaceType.SMARTCART;
			case KD_WEATHER:
				return InterfaceType.KD_WEATHER;
			default:
				return InterfaceType.NONE;
		}
	}
	

    private BluetoothType BTDeviceType = BluetoothType.NONE;
	public void setDeviceType(BluetoothType BTtype) {
		BTDeviceType = BTtype;
	}

	@Override
	public void setDisconnect() {
		IsMenteeconneted  = false;
		closeDevice();
	}
	
	@Override
	public int getAckTimeoutMS() { 
		return ACK_CMD_TIMEOUT_MS;
	}
 
	@Override 
	public int connect() {
 
		if( IsMenteeconneted ) {
			 return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
			
		UsbInterface[] uis = null;
		for (UsbDevice device : mManager.getDeviceList().values()) { 
			if ( (uis = findMenteeInterface(device)) != null) {
				// Goes on only when the system grants permission and a request was already made;
				// otherwise it requests at most once and reports not connected, so callers must
				// poll connect() again after the user answers.
				if(! mManager.hasPermission(device) || !usbPermissionFlg )
				{ 
					if( !usbPermissionFlg  )
					{
						mManager.requestPermission(device, mPermissionIntent);
						usbPermissionFlg = true;
					}
					return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
				}  
				
				// Endpoints left from an earlier pass mean the device is already open, so it is
				// only marked connected.
				if(epOut != null && epIn != null)
				{
					IsMenteeconneted = true;
					return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
				} 

				mDevice = device;
				connection = mManager.openDevice(device);
				if(connection != null)
				{
					IsMenteeconneted = true;
					// Each interface is claimed with force and its endpoints scanned; within one
					// interface a later bulk endpoint overwrites an earlier one of the same
					// direction, and the first interface that leaves both set ends the scan as
					// connected.
					for(int i = 0;i < uis.length;i++ )
					{
						UsbInterface curintf = uis[i];
						debug_msg = " curintf.getInterfaceClass() = "+curintf.getInterfaceClass()+"\n";
						
						if(connection.claimInterface(curintf, true))
							debug_msg += "claimInterface "+i+" SUCCESS";
						else 
							debug_msg += "claimInterface "+i+" Fail";
						
						{ 
							for(int j = 0;j < curintf.getEndpointCount();j++)
							{
								UsbEndpoint point = curintf.getEndpoint(j);
								debug_msg += point.toString()+"\n"+" gettype = "+point.getType();
								if(point.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
								{
									if(point.getDirection() == UsbConstants.USB_DIR_OUT )
										epOut = point;
									else
										epIn = point;
										
								} 
							}   
							if(epOut == null || epIn == null)
							{ 
								debug_msg += "\n eend point error\n";
								IsMenteeconneted  = false;
							} 
							
							if(epOut != null && epIn != null)
							{ 
								debug_msg += "\n eend point OK\n";
								IsMenteeconneted = true;
								return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
							} 
						} 
					}
				}
				continue;
			}
		}
		
		if( IsMenteeconneted ) {
			 return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		else 
			return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
		
	}
	
	// Returns all interfaces of a supported device (matched by product/vendor id), otherwise null.
	private UsbInterface[] findMenteeInterface(UsbDevice device){
		Log.e("kbm", "findMenteeInterface PID: "+ device.getProductId()+"  vid:"+device.getVendorId());
        Log.e("kbm", "getDeviceName: "+device.getDeviceName());
        Log.e("kbm", "getProductName: "+device.getProductName());
        Log.e("kbm", "getManufacturerName: "+device.getManufacturerName());

        // Only these five product/vendor pairs are accepted; all interfaces of a match are
        // returned so connect() can search each for bulk endpoints.
        if      ( ( device.getProductId() == 0x7799  &&  device.getVendorId() == 0x1483)
               || ( device.getProductId() == 0x5740 &&  device.getVendorId() == 0x483)
               || ( device.getProductId() == 0x2720 &&  device.getVendorId() == 0x0547)
               || ( device.getProductId() == 0x6001 &&  device.getVendorId() == 0x403)
               || ( device.getProductId() == 0xea60 &&  device.getVendorId() == 0x10c4) )
        {
        	UsbInterface[] uis = new UsbInterface[device.getInterfaceCount()];
        	for(int i  = 0; i < device.getInterfaceCount(); i++){
        		uis[i] = device.getInterface(i);
        	}
            return uis;
        }

        return null;
	}
	
 
	@Override
	public int writeBytes(byte[] arr, int arrLength, I2C_IoTimeEventDesc i2CIoTimeEventDesc) {
		 
		// Sends in up to three bulk transfers of 10 ms each, resuming at the offset already sent;
		// for 64 bytes, if the first sends 40, the second starts at offset 40 with length 24 and
		// 64 is returned. A negative result uses up an attempt without moving the offset.
		if(  IsMenteeconneted && epOut != null)
		{
			
			int cnt_remaindata = 0, snd, snding = 0;
			for(int i = 0;i < 3;i++)
			{
				snd = connection.bulkTransfer(epOut, arr, cnt_remaindata, arrLength - cnt_remaindata, 10); 
				if(snd == 0)
					return arrLength;
				
				if(snd > 0)
				{
					cnt_remaindata += snd;
					if(cnt_remaindata >= arrLength)
						return cnt_remaindata;
				}
			}
			
			return cnt_remaindata;
		}
		return 0;
	}  
	  
	@Override
	public int readBytes(byte[] arr, int arrLength) {
		// Single bulk read with a 10 ms timeout; the bulkTransfer result is returned as is, a
		// negative value on failure.
		if( IsMenteeconneted && epIn != null)
			return connection.bulkTransfer(epIn, arr, arrLength, 10);
		else 
			return 0;
	}
	 
	@Override
	public boolean hasReadData(){return true;}
	@Override
	public SMBLMessageSimple getSimpleMsg() {
		return null;
	} 
	
	@Override
	public void waitReadData(int timeoutMs) {
		try {
			// Sleeps the full timeout whether or not data arrives, and any interruption is
			// swallowed.
			Thread.sleep(timeoutMs);
		} catch (Exception e){
		}
	} 
 
	@Override
	public void userCalibrationInfo(ScSensorInfo scSensorInfo,
			int portIndex, double[][] calib_data_c2, boolean applysuccess) {
		
		InterfaceType interfaceType = getDeviceType();
		if(  (interfaceType == InterfaceType.FREELINKER2) || (interfaceType == InterfaceType.MAX_CUBE_TAB_PLUS)) 
		{
	   		// For portIndex 0 and applysuccess true this builds "S{22,1,0}\r\n"; ports are sent
	   		// 1-based and success is encoded as 0.
	   		String cmd = "S{22,"+(portIndex+1)+","+ (applysuccess ? 0 : 1)+"}\r\n";  	
	   			
			MBLSimpleCommand(cmd, 100, 100);  
		}
	}


	public void debugtostmsg(String msg) {
		 
	}

	@Override
	public String MBLSimpleCommand(String cmd, int sleep_millisecond_first, int sleep_millisecond_second) {
		InterfaceType interfaceType = getDeviceType();
	
		switch (interfaceType) {
			case FREELINKER2:
			case MAX_CUBE_TAB_PLUS:
				// Blocks for at least the sum of both sleeps; the writeBytes result is ignored and
				// null is returned for every type.
				SystemClock.sleep(sleep_millisecond_first);
				final byte[] payload = createFreeLinkerPayload(cmd);
				SMBLMessage packet = SMBLMessage.createMessage(369098753,
						payload, 0, payload.length);
				writeBytes(packet.getByteArray(), packet.length(), null);
				SystemClock.sleep(sleep_millisecond_second); 
				break;
			default :
				break;
		}
		
		return null;
	}
	
 
	private byte[] createFreeLinkerPayload(final String cmd) {
		final int BUFFERSIZE = 32;
		byte[] retBuf = new byte[BUFFERSIZE];
		// Lowercases and trims the command into a zero-filled 32-byte buffer, so "S{22,1,0}\r\n"
		// becomes the 9 bytes "s{22,1,0}" followed by 23 zeros; a command longer than 32 bytes
		// after trimming makes arraycopy throw IndexOutOfBoundsException.
		byte[] cmdBuf = cmd.toLowerCase().trim().getBytes();
		System.arraycopy(cmdBuf, 0, retBuf, 0, cmdBuf.length);
		return retBuf;
	}
}
