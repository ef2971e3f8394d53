/*
 * Stand-in for the app's sensor interfaces (SmartLinker, SensorBox, SmartCart, KD-Weather, FreeLinker, FreeLinker2)
 * and wireless sensors: not a real device, a small protocol engine that answers what the app's device code sends
 * from its own state. Four channels, each with a sensor plugged or not; a sensor has an I2C slave address and
 * registers, and values that change with time. Replies leave a few milliseconds late, as from a real device.
 * {@link DeviceAttach} attaches it over Bluetooth, USB or TCP.
 *
 * Dialects: SMBL frames (SmartLinker family, FreeLinker2, USB, TCP; firmware also as FreeLinker2's KDASCII lines),
 * FreeLinker's ASCII lines {@code S{..}} → {@code {..}}, and the wireless sensors' 20-byte frames {@code {{base64}}}.
 */
package com.main.kdtesla.device;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInDevice
{
	public enum Dialect { SMBL, FREELINKER, WIRELESS }

	/** Where the replies go (the app's side of the transport). */
	public interface Link { void send(byte[] data); }

	/** A sensor behind a channel: I2C slave, register memory, and a raw value that changes with time. */
	public static class Sensor
	{
		public final int slave;
		public final int dataRegister;
		public final byte[] memory = new byte[256];
		public final int mblId;			// FreeLinker sensor id
		public final String wirelessName;	// wireless sensor name reply
		/** Every byte the app wrote to the sensor over I2C, in order. */
		public final ByteArrayOutputStream written = new ByteArrayOutputStream();
		private final double base, swing;	// raw = base + swing * sin(2πt / 10 s)
		/** Photogate: blocked for gateBlocked s at the end of every gatePeriod s (0: not a photogate). */
		public double gatePeriod, gateBlocked;

		public Sensor(int slave, int dataRegister, double base, double swing, int mblId, String wirelessName)
		{
			this.slave = slave;
			this.dataRegister = dataRegister;
			this.base = base;
			this.swing = swing;
			this.mblId = mblId;
			this.wirelessName = wirelessName;
		}

		public int raw(double t)
		{
			if (gatePeriod > 0) {	// a photogate in analog mode (see photogate())
				return (int) Math.round((t % gatePeriod >= gatePeriod - gateBlocked ? 4.5 : 0.5) * 256);
			}
			return (int) Math.round(base + swing * Math.sin(2 * Math.PI * t / 10));
		}

		/** Temperature (TMP75-like, slave 0x4D): register 0 = °C × 256, 16 bit big-endian; 20 ± 2 °C. */
		public static Sensor temperature()
		{
			return new Sensor(0x4D, 0x00, 20 * 256, 2 * 256, 1, "wl100t");
		}

		/** Light sensor (SemiChrome-like, slave 0x23): register 0 = lx, 16 bit; 500 ± 50 lx; its range is set by 5 written bytes. */
		public static Sensor light()
		{
			return new Sensor(0x23, 0x00, 500, 50, 0, null);
		}

		/**
		 * FreeLinker MBL photogate (id 23), blocked 0.1 s every 0.5 s; its mode is set by the app's S{11,…} and
		 * S{16,…} lines (see {@link #lines}): in time mode the FreeLinker reports the times it measures; in analog mode
		 * (S{11,1}) the gate's output voltage, 4.5 V while the gate is blocked and 0.5 V while it is clear.
		 */
		public static Sensor photogate()
		{
			Sensor s = new Sensor(0x22, 0x00, 0, 0, 23, null);
			s.gatePeriod = 0.5;
			s.gateBlocked = 0.1;
			return s;
		}

		/** K-type pH sensor (slave 0x71): ID 'K31A', 3-point factory calibration (pH 10, 7, 4 at ADC 12000, 0, −12000); pH 7 ± 0.05. */
		public static Sensor kPh()
		{
			Sensor s = new Sensor(0x71, 0x02, 0, 200, 0, null);
			ByteBuffer m = ByteBuffer.wrap(s.memory);
			m.putShort(0x00, (short) 0xFFFF);		// not an ID-zero sensor
			m.put(0x12, (byte) 0x01);			// status
			m.putShort(0x70, (short) 0x0102);		// sense MSB/LSB
			m.putInt(0x78, 0x4B333141);			// ID, MSB first
			m.put(0x13, (byte) 3);				// factory calibration points
			m.order(ByteOrder.LITTLE_ENDIAN);
			m.putFloat(0x14, 10f).putFloat(0x18, 7f).putFloat(0x1C, 4f);	// factory values
			m.putShort(0x30, (short) 12000).putShort(0x32, (short) 0).putShort(0x34, (short) -12000);	// factory ADC
			return s;	// user calibration (0x43 points, 0x44 values, 0x60 ADC): none until written
		}

		byte[] read(int reg, int n, double t)
		{
			byte[] out = new byte[n];
			if (reg == dataRegister) {
				long v = raw(t);
				for (int i = 0; i < n; i++) {
					out[i] = (byte) (v >> (8 * (n - 1 - i)));
				}
			} else {
				for (int i = 0; i < n; i++) {
					out[i] = memory[(reg + i) & 0xFF];
				}
			}
			return out;
		}
	}

	private static final int START = 0x55AAF1A5, END = 0xAA55F055;

	public final Dialect dialect;
	public final Sensor[] channels = new Sensor[4];
	public volatile int version;
	/** Battery flag of the plug-status reply: percent, +10000 while charging, −1 = unknown. */
	public volatile int battery = 80;
	/** SensorBox family: sensors built in, by SENSORBOX_INNER_SENSORS ordinal; the ones selected fill channels A.. */
	public final Sensor[] inner = new Sensor[10];
	/** The last firmware image the device accepted (checksum and size verified), null before. */
	public volatile byte[] firmware;
	public int delayMs = 15;

	private final long t0 = System.nanoTime();
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "StandInDevice");
		t.setDaemon(true);
		return t;
	});
	private final ByteArrayOutputStream in = new ByteArrayOutputStream();
	private volatile Link link;
	private byte[] snapshotDesc, runDesc;
	private ScheduledFuture<?> stream;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private int freeLinkerPeriodMs = 100;
	/** FreeLinker photogate: time mode (S{11,2}), which time (1..3 = T1..T3, S{16,1,…}) over how many slots (S{16,2,n}). */
	private boolean gateTimeMode;
	private int gateTimer = 1, gateSlots = 1;
	/** FreeLinker: every line the app sent, the text between the braces (e.g. "11,2" for S{11,2}). */
	public final java.util.List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Wireless sensor: the user calibration value the app set ('C'), 0 after a reset ('X'). */
	public volatile float userCalibration;

	public StandInDevice(Dialect dialect, int version)
	{
		this.dialect = dialect;
		this.version = version;
	}

	public void setLink(Link link) { this.link = link; }

	public synchronized void close()
	{
		clock.shutdownNow();
	}

	private double now() { return (System.nanoTime() - t0) / 1e9; }

	private void reply(byte[] data)
	{
		Link l = link;
		if (l != null) {
			clock.schedule(() -> l.send(data), delayMs, TimeUnit.MILLISECONDS);
		}
	}

	private void reply(int command, byte[] data)
	{
		reply(frame(command, data));
	}

	public static byte[] frame(int command, byte[] data)
	{
		int n = data == null ? 0 : data.length;
		ByteBuffer b = ByteBuffer.allocate(20 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(START).putInt(command).putInt(n);
		if (n > 0) {
			b.put(data);
		}
		int sum = 0;
		for (int i = 0; i < 12 + n; i += 4) {
			sum += b.getInt(i);
		}
		return b.putInt(sum).putInt(END).array();
	}

	private static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }

	/** Bytes from the app. */
	public synchronized void receive(byte[] buf, int off, int len)
	{
		if (clock.isShutdown()) {	// switched off
			return;
		}
		in.write(buf, off, len);
		byte[] b = in.toByteArray();
		int used = dialect == Dialect.SMBL ? smblFrames(b) : dialect == Dialect.FREELINKER ? freeLinkerLines(b) : wirelessFrames(b);
		in.reset();
		in.write(b, used, b.length - used);
	}

	// ---------------------------------------------------------------- SMBL

	private int smblFrames(byte[] b)
	{
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		int pos = 0;
		while (true) {
			if (b.length - pos > 4 && new String(b, pos, 5).equals("{CMD=")) {	// FreeLinker2 firmware line (KDASCIIPacket)
				int end = indexOf(b, pos, (byte) '}');
				if (end < 0) {
					return pos;
				}
				kdAscii(new String(b, pos + 1, end - pos - 1));
				pos = end + 1;
				continue;
			}
			if (b.length - pos < 20) {
				return pos;
			}
			if (bb.getInt(pos) != START) {
				pos++;
				continue;
			}
			int n = bb.getInt(pos + 8);
			if (n < 0 || n > 1 << 16) {
				pos++;
				continue;
			}
			if (b.length - pos < 20 + n) {
				return pos;
			}
			if (bb.getInt(pos + 16 + n) == END) {
				byte[] data = new byte[n];
				System.arraycopy(b, pos + 12, data, 0, n);
				command(bb.getInt(pos + 4), ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
				pos += 20 + n;
			} else {
				pos++;
			}
		}
	}

	private void command(int cmd, ByteBuffer d)
	{
		switch (cmd) {
		case 0x10000000: reply(0x10000001, null); break;
		case 0x10000027: reply(0x10000028, le(4).putInt(version).array()); break;
		case 0x10000011: reply(0x14000001, le(8).putInt(plugged() | 0xFFFF0000).putInt(battery).array()); break;
		case 0x12004000: reply(0x12004001, null); break;
		case 0x14000120: selectInner(d.getInt(0)); reply(0x14000121, null); break;
		case 0x15A00001: i2cRead(d); break;
		case 0x15A00002: {
			Sensor s = sensor(d.get(0), d.get(1));
			if (s != null) {
				s.written.write(d.array(), 4, d.get(3) & 0xFF);
			}
			if (s != null && s.slave == 0x71 && (d.get(4) & 0xFF) == 0x57) {	// K-type register write 57 5A A5 reg len data
				System.arraycopy(d.array(), 9, s.memory, d.get(7) & 0xFF, d.get(8) & 0xFF);
			}
			reply(s != null ? 0x15A00020 : 0x15B00001, null);
			break;
		}
		case 0x10000006: snapshotDesc = d.array(); snapshot(); break;
		case 0x15000011: snapshot(); break;
		case 0x1000000A: runDesc = d.array(); reply(0x1000000B, null); startStream(); break;
		case 0x1000000E: stopStream(); reply(0x1000000F, null); break;
		case 0x1000001B: image.reset(); reply(0x1000001C, le(8).putInt(0).putInt(0).array()); break;
		case 0x1000001F: block(d.getInt(0), d.array(), 8, d.getInt(4)); reply(0x10000020, null); break;
		case 0x1000001D: if (endOfImage(d.getInt(4), d.getInt(8))) reply(0x1000001E, null); break;
		default: break;	// 0x16000001 ASCII pass-through and the rest: no reply
		}
	}

	private void selectInner(int mask)
	{
		int ch = 0;
		java.util.Arrays.fill(channels, null);
		for (int i = 0; i < inner.length && ch < 4; i++) {
			if ((mask >> i & 1) != 0 && inner[i] != null) {
				channels[ch++] = inner[i];
			}
		}
	}

	private int plugged()
	{
		int mask = 0;
		for (int i = 0; i < 4; i++) {
			if (channels[i] != null) {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	private Sensor sensor(int channel, int slave)
	{
		Sensor s = channel >= 0 && channel < 4 ? channels[channel] : null;
		return s != null && (s.slave == (slave & 0xFF) || mbl(s, slave)) ? s : null;
	}

	/** An MBL sensor (one with a FreeLinker id) read at I2C 0x22, as a FreeLinker2 reads its sensors. */
	private static boolean mbl(Sensor s, int slave)
	{
		return s.mblId != 0 && (slave & 0xFF) == 0x22;
	}

	/**
	 * I2C read: RWData[0] = 0x89 (register) or 0x4B (K-type register), RWData[1] = register; else plain read.
	 * An MBL sensor answers its id "M001"… as a FreeLinker does.
	 */
	private void i2cRead(ByteBuffer d)
	{
		Sensor s = sensor(d.get(0), d.get(1));
		if (s == null) {
			reply(0x15B00020, null);
			return;
		}
		int marker = d.get(4) & 0xFF;
		int reg = marker == 0x89 || marker == 0x4B ? d.get(5) & 0xFF : s.dataRegister;
		byte[] v = mbl(s, d.get(1)) ? new StringBuilder(String.format(Locale.US, "M%03d", s.mblId)).reverse().toString().getBytes()	// read as a little-endian int: 0x4D303031
				: s.read(reg, Math.min(32, d.get(3) & 0xFF), now());
		byte[] out = d.array().clone();
		System.arraycopy(v, 0, out, 4, v.length);
		reply(0x15A00010, out);
	}

	/** Values of one sample of a channel per the descriptor: MultiCount units of IIC_Bnum bytes each. */
	private void sample(ByteBuffer desc, int ch, double t, ByteBuffer out)
	{
		Sensor s = channels[ch];
		int bnum = desc.getInt(32 + 4 * ch);
		int units = desc.capacity() > 64 + ch ? Math.max(1, desc.get(64 + ch)) : 1;
		for (int u = 0; u < units; u++) {
			int reg = desc.capacity() > 68 + ch * 8 + u ? desc.get(68 + ch * 8 + u) & 0xFF : s.dataRegister;
			if (mbl(s, desc.getInt(48 + 4 * ch))) {	// in sensor units × 10000, as a FreeLinker gives its values
				out.order(ByteOrder.LITTLE_ENDIAN).putInt((int) Math.round(s.raw(t) / 256.0 * 10000));
			} else if (bnum == 0) {
				out.order(ByteOrder.LITTLE_ENDIAN).putInt(s.raw(t));
			} else {
				out.put(s.read(reg, bnum, t));
			}
		}
	}

	private boolean enabled(ByteBuffer desc, int ch)
	{
		return desc.get(24 + ch) != 0 && sensor(ch, desc.getInt(48 + 4 * ch)) != null;
	}

	private void snapshot()
	{
		if (snapshotDesc == null) {
			reply(0x12003000, null);
			return;
		}
		ByteBuffer desc = ByteBuffer.wrap(snapshotDesc).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer out = le(4096);
		out.position(16);
		int[] counts = new int[4];
		boolean any = false;
		for (int ch = 0; ch < 4; ch++) {
			if (desc.get(24 + ch) == 0) {
				continue;
			}
			if (!enabled(desc, ch)) {
				reply(0x12003000, null);
				return;
			}
			int p = out.position();
			sample(desc, ch, now(), out);
			counts[ch] = out.position() - p;
			any = true;
		}
		if (!any) {
			reply(0x12003000, null);
			return;
		}
		reply(0x12003001, counted(out, counts));
	}

	private static byte[] counted(ByteBuffer out, int[] counts)
	{
		int n = (out.position() + 3) & ~3;
		out.order(ByteOrder.LITTLE_ENDIAN);
		for (int ch = 0; ch < 4; ch++) {
			out.putInt(4 * ch, counts[ch]);
		}
		byte[] data = new byte[n];
		System.arraycopy(out.array(), 0, data, 0, n);
		return data;
	}

	/**
	 * RUN (acknowledged before): a 0x12003002 frame every 100 ms (or every period if longer), the first one frame
	 * after the RUN, with the samples due since the RUN, until STOP.
	 */
	private void startStream()
	{
		stopStream();
		ByteBuffer desc = ByteBuffer.wrap(runDesc).order(ByteOrder.LITTLE_ENDIAN);
		double period = Math.max(desc.getInt(8), 1000) / 1e6;
		long frameMs = (long) Math.max(100, period * 1000);
		long start = System.nanoTime();
		long[] sent = { 0 };
		int[] size = new int[4];
		int per = 0;
		for (int ch = 0; ch < 4; ch++) {
			if (enabled(desc, ch)) {
				ByteBuffer one = le(64);
				sample(desc, ch, 0, one);
				per += size[ch] = one.position();
			}
		}
		int perSample = per;
		stream = clock.scheduleAtFixedRate(() -> {
			long due = (long) ((System.nanoTime() - start) / 1e9 / period) + 1;
			while (sent[0] < due && perSample > 0) {
				int k = (int) Math.min(due - sent[0], 4000 / perSample);
				ByteBuffer out = le(4096);
				out.position(20);	// counts, realtime, then the samples channel after channel
				int[] counts = new int[4];
				for (int ch = 0; ch < 4; ch++) {
					for (int j = 0; j < k && size[ch] > 0; j++) {
						sample(desc, ch, (sent[0] + j) * period, out);
					}
					counts[ch] = k * size[ch];
				}
				sent[0] += k;
				Link l = link;
				if (l != null) {
					l.send(frame(0x12003002, counted(out, counts)));
				}
			}
		}, frameMs, frameMs, TimeUnit.MILLISECONDS);
	}

	private void stopStream()
	{
		if (stream != null) {
			stream.cancel(false);
			stream = null;
		}
	}

	private void block(int number, byte[] data, int off, int size)
	{
		byte[] cur = image.toByteArray();
		byte[] next = new byte[Math.max(cur.length, (number + 1) * size)];
		System.arraycopy(cur, 0, next, 0, cur.length);
		System.arraycopy(data, off, next, number * size, Math.min(size, data.length - off));
		image.reset();
		image.write(next, 0, next.length);
	}

	private boolean endOfImage(int sum, int size)
	{
		byte[] img = image.toByteArray();
		int s = 0;
		for (int i = 0; i < size && i < img.length; i++) {
			s += img[i] & 0xFF;
		}
		if (s != sum || size > img.length) {
			return false;
		}
		byte[] fw = new byte[size];
		System.arraycopy(img, 0, fw, 0, size);
		firmware = fw;
		return true;
	}

	/** FreeLinker2 firmware lines {CMD=1501|1502|1503,…,CHS=n}: answered {CMD=10,CHS=n}. */
	private void kdAscii(String packet)
	{
		String cmd = "", last = "";
		java.util.List<String> params = new java.util.ArrayList<>();
		for (String p : packet.split(",")) {
			if (p.startsWith("CMD=")) {
				cmd = p.substring(4);
			} else if (!p.startsWith("CHS=")) {
				params.add(p.substring(p.indexOf('=') + 1));
			}
		}
		switch (cmd) {
		case "1501": image.reset(); break;
		case "1502": {
			byte[] block = Base64.decode(params.get(1), Base64.DEFAULT);
			block(Integer.parseInt(params.get(0)), block, 0, block.length);
			break;
		}
		case "1503":
			if (!endOfImage(Integer.parseInt(params.get(0)), Integer.parseInt(params.get(1)))) {
				return;
			}
			break;
		default: return;
		}
		String ack = "{CMD=10";
		int chs = 0;
		for (byte c : ack.substring(1).getBytes()) {
			chs += c;
		}
		reply((ack + ",CHS=" + chs + "}").getBytes());
	}

	private static int indexOf(byte[] b, int from, byte c)
	{
		for (int i = from; i < b.length; i++) {
			if (b[i] == c) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- FreeLinker ASCII

	private int freeLinkerLines(byte[] b)
	{
		int pos = 0;
		while (true) {
			int s = indexOf(b, pos, (byte) '{');
			int e = s < 0 ? -1 : indexOf(b, s, (byte) '}');
			if (e < 0) {
				return s < 0 ? b.length : s;
			}
			lines.add(new String(b, s + 1, e - s - 1));
			String[] args = lines.get(lines.size() - 1).split(",");
			pos = e + 1;
			String a = args.length > 1 ? args[1].trim() : "";
			switch (args[0].trim()) {
			case "10":
				switch (a) {
				case "3": reply("{Science Cube MAX}".getBytes()); break;
				case "4": reply(String.format(Locale.US, "{Ver-%d}", version).getBytes()); break;
				case "5": reply(valueLine(now(), null, 0).getBytes()); break;
				case "1": freeLinkerStream(); break;
				case "0": stopStream(); break;
				default: break;
				}
				break;
			case "11": gateTimeMode = a.equals("2"); break;
			case "16":
				if (a.equals("1") && args.length > 4) {
					gateTimer = args[2].trim().equals("1") ? 1 : args[3].trim().equals("1") ? 2 : 3;
				} else if (a.equals("2") && args.length > 2) {
					gateSlots = Math.max(1, Integer.parseInt(args[2].trim()));
				}
				break;
			case "12": freeLinkerPeriodMs = Math.max(1, (int) Math.round(Double.parseDouble(a) * 1000)); break;
			case "20": {
				StringBuilder ids = new StringBuilder("{");
				for (int ch = 0; ch < 4; ch++) {
					ids.append(ch > 0 ? "," : "").append(channels[ch] == null ? 0 : channels[ch].mblId);
				}
				reply(ids.append('}').toString().getBytes());
				break;
			}
			default: break;
			}
		}
	}

	/** {v v v v}: one value per channel in the form +1.23450E+1 (sensor unit = raw / 256; the gate's: its time). */
	private String valueLine(double t, Sensor gate, double time)
	{
		StringBuilder line = new StringBuilder("{");
		for (int ch = 0; ch < 4; ch++) {
			double v = channels[ch] == null ? 0 : channels[ch] == gate ? time : channels[ch].raw(t) / 256.0;
			int exp = v == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(v)));
			line.append(ch > 0 ? " " : "").append(String.format(Locale.US, "%+.5fE%+d", v / Math.pow(10, exp), exp));
		}
		return line.append('}').toString();
	}

	private void freeLinkerStream()
	{
		stopStream();
		long start = System.nanoTime();
		for (Sensor gate : channels) {
			if (gateTimeMode && gate != null && gate.gatePeriod > 0) {
				gateStream(gate, start);
				return;
			}
		}
		stream = clock.scheduleAtFixedRate(() -> {
			Link l = link;
			if (l != null) {
				l.send(valueLine((System.nanoTime() - start) / 1e9, null, 0).getBytes());
			}
		}, freeLinkerPeriodMs, freeLinkerPeriodMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Photogate in time mode: a line when each time the gate measures ends, the gate's value that time in s: T1 the
	 * time it is blocked, T2 the time it is clear, T3 a period; over n slots (fence) the time of n passages.
	 */
	private void gateStream(Sensor gate, long start)
	{
		double p = gate.gatePeriod, b = gate.gateBlocked;
		double first = gateTimer == 2 ? p : p - b;	// T2 starts when the gate clears, T1 and T3 when it is blocked
		double time = (gateSlots - 1) * p + (gateTimer == 1 ? b : gateTimer == 2 ? p - b : p);
		long every = Math.round(Math.ceil(time / p - 1e-9) * p * 1000);	// the next one starts at the next such edge
		stream = clock.scheduleAtFixedRate(() -> {
			Link l = link;
			if (l != null) {
				l.send(valueLine((System.nanoTime() - start) / 1e9, gate, time).getBytes());
			}
		}, Math.round((first + time) * 1000), every, TimeUnit.MILLISECONDS);
	}

	// ---------------------------------------------------------------- wireless sensor (channel 0)

	private int wirelessFrames(byte[] b)
	{
		int pos = 0;
		while (b.length - pos >= 20) {
			if (b[pos] != '{' || b[pos + 1] != '{' || b[pos + 18] != '}') {
				pos++;
				continue;
			}
			byte[] body = Base64.decode(new String(b, pos + 2, 16), Base64.NO_PADDING | Base64.NO_WRAP);
			pos += 20;
			Sensor s = channels[0];
			switch (body[0]) {
			case 'N': reply(wireless('n', 0, s == null ? "" : s.wirelessName)); break;
			case 'V': reply(wireless('v', 0, "400")); break;
			case 'S': reply(wireless('s', 0, le(4).putInt(s == null ? 0 : s.raw(now())).array())); break;
			case 'W': reply(wireless('w', body[1], new byte[] { 1 })); break;
			case 'R': reply(wireless('r', body[1], s == null ? new byte[0] : s.read(body[1] & 0xFF, 9, now()))); break;
			case 'C': userCalibration = ByteBuffer.wrap(body, 1, 4).getFloat(); break;
			case 'X': userCalibration = 0; break;
			case 'M': {
				stopStream();
				int ms = ByteBuffer.wrap(body, 1, 2).getShort();
				if (ms > 0 && s != null) {
					long start = System.nanoTime();
					long[] sent = { 0 };
					stream = clock.scheduleAtFixedRate(() -> {
						Link l = link;
						for (long due = (System.nanoTime() - start) / 1000000 / ms + 1; sent[0] < due && l != null; sent[0]++) {
							l.send(wireless('m', 0, le(4).putInt(s.raw(sent[0] * ms / 1000.0)).array()));
						}
					}, ms, ms, TimeUnit.MILLISECONDS);
				}
				break;
			}
			default: break;
			}
		}
		return pos;
	}

	private static byte[] wireless(char cmd, int param, Object payload)
	{
		byte[] body = new byte[12];
		body[0] = (byte) cmd;
		body[1] = (byte) param;
		byte[] p = payload instanceof String ? ((String) payload).getBytes() : (byte[]) payload;
		System.arraycopy(p, 0, body, 2, Math.min(9, p.length));
		for (int i = 0; i < 11; i++) {
			body[11] += body[i];
		}
		return ("{{" + Base64.encodeToString(body, Base64.NO_PADDING | Base64.NO_WRAP) + "}}").getBytes();
	}
}
