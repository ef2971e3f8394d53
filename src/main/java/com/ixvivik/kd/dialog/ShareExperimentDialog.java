/*
 * Lets the user make this device a server (master) or a client (slave) for sharing over Wi-Fi on
 * port 19969, keeping all connection state on MainActivity: main_master_slave_check (1 server, 2
 * client, 0 shows waiting), main_serversocket, main_socket_list and main_client_socket.
 * onCreateView rebuilds button and layout state from that flag, shows the local IP split into its
 * prefix and last octet, and wires the buttons. Creating a server opens a ServerSocket and starts
 * a thread that accepts clients and posts each one to the UI thread for the device list. Closing
 * warns connected clients through share_send, closes the socket and resets the shared state.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.main.kdtesla.R;
import com.ixvivik.kd.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ShareExperimentDialog extends DialogFragment{

    private OnDialogCloseListener onDialogCloseListener;
    private Button bt_server_create;
    public Button bt_server_connect;
    private Button bt_server_close;
    public Button bt_server_disconnect;
    private Button bt_slave;
    public Button bt_master;
    private LinearLayout slave_layout;
    private LinearLayout master_layout;
    private TextView ip_server_text;
    private TextView ip_server_text2;
    private TextView ip_connect1;
    private EditText ip_connect2;
    public TextView check_tv;
    private MainActivity myMainActivity;
    private View myView;
    /**
     * Kept as a string and parsed at both create and connect, so server and client always use the
     * same port number.
     */
    private final String port = "19969";
    /**
     * Backed directly by client_liststring, so after ClientsocketUpdate rewrites that list in
     * place the adapter must be told with notifyDataSetChanged.
     */
    private ArrayAdapter adapter;

    private ListView listview_devices;
    /**
     * One address string per socket in main_socket_list, in the same order, rebuilt from scratch
     * by ClientsocketUpdate.
     */
    private ArrayList<String> client_liststring = new ArrayList<>();
    /**
     * The accept loop ends after this many accept calls, and a client that reconnects from the
     * same address still uses up one of them.
     */
    private int accept_count_MAX = 16;

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.onDialogCloseListener = listener;
    }

    /**
     * Must be called before the view is created, because onCreateView reads
     * main_master_slave_check from the activity straight away.
     */
    public void SetActivity(MainActivity Activity){
        myMainActivity = Activity;
    }

    private void ClientsocketUpdate(Socket socket) {
        if (socket != null) {
            // 같은 주소의 기존 소켓은 모두 제거 후 새 소켓 추가
            myMainActivity.main_socket_list.removeIf(i1 -> i1.getInetAddress().equals(socket.getInetAddress()));
            myMainActivity.main_socket_list.add(socket);
        }

        client_liststring.clear();

        for (Socket i2 : myMainActivity.main_socket_list) {
            client_liststring.add(i2.getInetAddress().toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogCloseListener != null) {
            onDialogCloseListener.onDialogClosed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ProgramAbout", "onCreateView");

        myView = inflater.inflate(R.layout.pragment_share_experiment, container, false);
        slave_layout = myView.findViewById(R.id.slave_layout);
        master_layout = myView.findViewById(R.id.master_layout);
        bt_server_create = myView.findViewById(R.id.bt_server_create);
        bt_server_connect = myView.findViewById(R.id.bt_server_connect);
        bt_server_close = myView.findViewById(R.id.bt_server_close);
        bt_server_disconnect = myView.findViewById(R.id.bt_server_disconnect);
        bt_slave = myView.findViewById(R.id.bt_slave);
        bt_master = myView.findViewById(R.id.bt_master);
        ip_server_text = myView.findViewById(R.id.ip_server_text);
        ip_server_text2 = myView.findViewById(R.id.ip_server_text2);
        ip_connect1 = myView.findViewById(R.id.ip_connect1);
        ip_connect2 = myView.findViewById(R.id.ip_connect2);
        check_tv = myView.findViewById(R.id.check_tv);

        // The dialog can be reopened while a server or client is active, so buttons and layouts
        // are restored from the activity's flag. For example, with 1 the create and slave buttons
        // stay disabled and only close is enabled.
        if (myMainActivity.main_master_slave_check == 1){
            bt_server_create.setEnabled(false);
            bt_slave.setEnabled(false);
            slave_layout.setVisibility(View.GONE);
            bt_server_close.setEnabled(true);
            check_tv.setText(R.string.server_running);
        }
        if (myMainActivity.main_master_slave_check == 2){
            bt_server_connect.setEnabled(false);
            bt_master.setEnabled(false);
            master_layout.setVisibility(View.GONE);
            bt_server_disconnect.setEnabled(true);
            check_tv.setText(R.string.connected_to_server);
        }
        if (myMainActivity.main_master_slave_check == 0) {
            slave_layout.setVisibility(View.GONE);
            check_tv.setText(R.string.waiting);
        }
        // Fills the list before the adapter is built, so clients that are already connected show
        // up as soon as the dialog opens.
        ClientsocketUpdate(null);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, client_liststring);
        listview_devices = myView.findViewById(R.id.listview_devices);
        listview_devices.setAdapter(adapter);

        try {
            String ipAddr = getLocalIpAddress(); // 예: 192.168.219.163

            // 마지막 '.' 위치 찾기
            int lastDotIndex = ipAddr.lastIndexOf(".");
            String front = ipAddr.substring(0, lastDotIndex + 1); // 192.168.219.
            String back = ipAddr.substring(lastDotIndex + 1);     // 163

            ip_server_text.setText(front);
            ip_server_text2.setText(back);
            ip_server_text2.setTextColor(Color.parseColor("#1DDB16"));
            ip_connect1.setText(front);
        } catch (UnknownHostException e) {
            Log.d("sjh", "ip receive error");
            e.printStackTrace();
        }

        ((Button)myView.findViewById(R.id.bt_server_create)).setOnClickListener(new View.OnClickListener() {
            @Override  //서버생성 시작
            public void onClick(View view) {
                try {
                    // Fails with IOException if the port is already bound, for example when a
                    // server socket from an earlier run is still open.
                    myMainActivity.main_serversocket = new ServerSocket(Integer.parseInt(port));
                    myMainActivity.main_master_slave_check = 1;
                    bt_server_create.setEnabled(false);
                    bt_slave.setEnabled(false);
                    bt_server_close.setEnabled(true);
                    check_tv.setText(R.string.created_server);
                } catch (IOException e) { //서버소켓 생성 실패
                    check_tv.setText("Server Error..");
                    // Returns only when the activity holds no server socket; otherwise the accept
                    // thread below is started on the socket already stored there.
                    if (myMainActivity.main_serversocket == null) {
                        return;
                    }
                }
                // accept blocks until a client arrives. Closing the server socket from the close
                // button makes accept throw IOException, which ends the loop and resets the status
                // text.
                Thread server_recieve_thread = new Thread(new Runnable() {
                    @Override //소켓 받는 관리 쓰레드
                    public void run() {
                        try {
                            for (int i=0;i<accept_count_MAX;i++) {
                                //서버소켓을 만들었다면 그 서버소켓을 계속 관리
                                Socket client = myMainActivity.main_serversocket.accept();

                                // The socket list is updated through myMainActivity rather than
                                // getActivity, so it keeps being updated even after this dialog
                                // has been dismissed.
                                myMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClientsocketUpdate(client);
                                    }
                                });

                                // getActivity is null once the dialog is detached; in that case
                                // the adapter and text view are no longer touched.
                                if (getActivity()!=null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            check_tv.setText(client.getInetAddress().toString()+" "+getText(R.string.client_connected)); //클라이언트 접속 메시지
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();//에러 메시지
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        check_tv.setText(R.string.waiting);//서버 종료 시 메시지
                                    }
                                });
                            }
                        }
                        Log.d("kbm", "서버  통신 쓰레드 종료");
                    }
                });
                server_recieve_thread.start();
            }
        });
        ((Button)myView.findViewById(R.id.bt_master)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slave_layout.setVisibility(View.GONE);
                master_layout.setVisibility(View.VISIBLE);
            }
        });
        ((Button)myView.findViewById(R.id.bt_slave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slave_layout.setVisibility(View.VISIBLE);
                master_layout.setVisibility(View.GONE);
            }
        });
        myView.findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((Button)myView.findViewById(R.id.bt_server_close)).setOnClickListener(new View.OnClickListener() {//서버 열기 종료 버튼
            @Override
            public void onClick(View view) {
                if (myMainActivity.main_serversocket!= null)
                {
                    try {
                        // Code 10 is sent only when clients are connected. The one-second sleep
                        // runs on the UI thread and gives the message time to go out before the
                        // socket is closed.
                        if (myMainActivity.main_socket_list.size() > 0) {
                            myMainActivity.share_send(null, 10); //서버 닫는다고 클라이언트에게 보내기
                            Thread.sleep(1000);
                        }
                        myMainActivity.main_serversocket.close();
                        check_tv.setText(R.string.server_shut_down); //서버 종료 시 메시지
                        Log.d("sjh", "서버 정상종료");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("sjh","서버 종료 에러",e);
                        check_tv.setText(R.string.failed_to_shut_down_the_server);
                    } //서버소켓 닫기

                    // Runs even if close threw, so the mode flag, socket list and buttons always
                    // return to the idle state.
                    myMainActivity.main_master_slave_check=0;
                    myMainActivity.main_socket_list.clear(); //소켓 리스트 지우기

                    ClientsocketUpdate(null);
                    adapter.notifyDataSetChanged();
                    bt_server_create.setEnabled(true);
                    bt_slave.setEnabled(true);
                    bt_server_close.setEnabled(false);
                }
            }
        });

        ((Button)myView.findViewById(R.id.bt_server_disconnect)).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The activity tears down the client connection; the buttons are then reset here
            // whatever the outcome.
            myMainActivity.Share_ClientDisconnect();
            bt_server_connect.setEnabled(true);
            bt_master.setEnabled(true);
            bt_server_disconnect.setEnabled(false);
            check_tv.setText(R.string.server_connection_terminated);
          }
        });

        ((Button)myView.findViewById(R.id.bt_server_connect)).setOnClickListener(new View.OnClickListener() {//서버 접속 버튼
            @Override
            public void onClick(View view) {
                try {
                    // The address is the pre-filled prefix plus the typed octet, for example
                    // "192.168.219." + "20". The connection is made right here in the click
                    // handler, and any failure, such as a bad number or a refused connection, ends
                    // in the catch below.
                    myMainActivity.main_client_socket = new Socket(ip_connect1.getText()+ip_connect2.getText().toString(),Integer.parseInt(port));
                    myMainActivity.main_master_slave_check=2;
                    bt_server_connect.setEnabled(false);
                    bt_master.setEnabled(false);
                    bt_server_disconnect.setEnabled(true);
                    check_tv.setText(R.string.connected_to_server);
                } catch (Exception e) {
                    Log.e("sjh","C: server connect error", e);
                    check_tv.setText(R.string.no_server_was_created);
                }
            }
        });
        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("ShareexperimentFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        ((ScrollView)myView).invalidate();
        ((ScrollView)myView).refreshDrawableState();
    }

    /**
     * Implemented by whoever opens the dialog, to react once it has been dismissed.
     */
    public interface OnDialogCloseListener {
        void onDialogClosed();
    }
    /**
     * WifiManager gives the IPv4 address as an int whose lowest byte is the first octet, so
     * writing it little-endian puts the bytes in dotted order. For example, 0xA3DBA8C0 becomes C0
     * A8 DB A3, which reads as 192.168.219.163.
     */
    private String getLocalIpAddress() throws UnknownHostException {
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipInt = wm.getConnectionInfo().getIpAddress();
        byte[] ipByte = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ipInt).array();
        return InetAddress.getByAddress(ipByte).getHostAddress();
    }
}
