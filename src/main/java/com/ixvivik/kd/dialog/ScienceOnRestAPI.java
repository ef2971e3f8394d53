/*
 * Wraps the server's sensor REST endpoints: each public set method builds a JSON body by string
 * concatenation, posts it through postSCON and reads the reply's code with getjsonvaluebykey.
 * setScienceOnStart stores the unique code that the status, sensor, data and stop calls take as an
 * argument, so it has to succeed first. Results come back as booleans, while readable text is left
 * in the public fields myinfo, myuniqid and retmsg for the caller. Every request carries the
 * service key, and the logged bodies replace it with asterisks.
 */
package com.ixvivik.kd.dialog;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScienceOnRestAPI {
    /**
     * Sent in every request body; the log lines mask it.
     */
    private String kd_serviceKey="YOUR_SERVICE_KEY";
    /**
     * myinfo and myuniqid are set by setScienceOnStart. retmsg is set only by the data and stop
     * calls, when the server answers with a code other than 001.
     */
    public String myinfo, myuniqid, retmsg;
    /**
     * The base address can be overridden with the kdtesla.scienceon.url system property. The
     * endpoint URLs below are built from it when the instance is created, so changing the property
     * later does not affect an existing instance.
     */
    private String API_SCON = System.getProperty("kdtesla.scienceon.url", "https://api-scion.kosac.re.kr/sensorapi/");
    private String API_SCON_START = API_SCON + "startExplortProcess";
    private String API_SCON_SENSOR = API_SCON + "sendSensorType";
    private String API_SCON_STOP = API_SCON + "stopExplortProcess";
    private String API_SCON_STATUS = API_SCON + "setExplortProcessStatus";
    private String API_SCON_SEND_DATA = API_SCON + "sendExplortData";
    // 단위 ID를 서버의 센서 타입 코드로 변환
    public static String getsensortypebyunitid(String curuid){
        // Any unit id not listed, including an empty one, maps to UVAL; unit_011 and unit_012
        // share a code, and a null id makes the switch throw NullPointerException.
        String sensortype = "UVAL";
        switch (curuid){
            case "unit_001":
                sensortype = "TEMP";
                break;
            case "unit_003":
                sensortype = "HMDT";
                break;
            case "unit_004":
                sensortype = "ILMN";
                break;
            case "unit_008":
                sensortype = "PRES";
                break;
            case "unit_010":
                sensortype = "VOLT";
                break;
            case "unit_011":
            case "unit_012":
                sensortype = "ECRT";
                break;
            case "unit_023":
                sensortype = "MGNT";
                break;
            case "unit_028":
                sensortype = "CO22";
                break;
            case "unit_029":
                sensortype = "OO2O";
                break;
            case "unit_031":
                sensortype = "PHDR";
                break;
            case "unit_035":
                sensortype = "DO22";
                break;
            case "unit_032":
                sensortype = "EAPP";
                break;
            case "unit_106":
                sensortype = "CDTT";
                break;
            case "unit_090":
                sensortype = "UTRV";
                break;
            case "unit_037":
                sensortype = "SALT";
                break;
            case "unit_039":
                sensortype = "EKGR";
                break;
            case "unit_056":
                sensortype = "SOUD";
                break;
            case "unit_017":
                sensortype = "DITC";
                break;
            case "unit_015":
                sensortype = "FORC";
                break;
            case "unit_050":
                sensortype = "CORR";
                break;
            case "unit_060":
                sensortype = "PHGT";
                break;
            case "unit_040":
                sensortype = "HRSR";
                break;
            case "unit_102" :
                sensortype = "DPMP";
                break;
            default:
                sensortype = "UVAL";
                break;
        };
        return  sensortype;
    }
    /**
     * Returns the body with a newline after each line for a 200 reply. Any other status or any
     * exception gives an empty string, which every caller treats as failure.
     */
    private String postSCON(String reqUrl, String mParam) {
        String mresult = "";
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 30 second limits for connecting and for each read.
            conn.setConnectTimeout(30*1000);
            conn.setReadTimeout(30*1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(mParam);
            wr.flush();

            StringBuilder sb = new StringBuilder();
            // getResponseCode completes the request; only status 200 is read, and other statuses
            // are printed to standard output and yield an empty result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));     //넘어온 결과값을 InputStream을 이용해 받고 그걸 BufferedReader을 이용해 읽는다.
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                mresult = sb.toString();
                Log.d("scon", "sb:"+mresult);

            } else {
                System.out.println(conn.getResponseMessage());
            }

        } catch (Exception e) {
            Log.e("scon","error:"+e.toString());
        }
        Log.d("scon", "response:"+mresult);
        return mresult;
    }
    /**
     * Success codes are 001 and 015; any other code or an empty reply returns false without
     * setting retmsg.
     */
    public boolean setScienceOnSetSensor(String pmyuid, OnSesnorType[] pmcsensortypes){
        String stringparam = "{" +
                "\"serviceKey\":\"" +kd_serviceKey+"\"," +
                "\"uniqueCode\":\"" +pmyuid+"\"," +
                "\"sensorCount\":\"" + pmcsensortypes.length+"\"," +
                "";
        // Items are joined with commas, giving items:[a,b]; an empty array gives items:[] with
        // sensorCount 0.
        stringparam += "\"items\":[";
        boolean isfirst = true;
        for(OnSesnorType curdata : pmcsensortypes){
            if(!isfirst)
                stringparam +=",";
            stringparam += curdata.getjson();
            isfirst = false;
        }
        stringparam += "]}";
        String stringurl = API_SCON_SENSOR;
        Log.d("scon", "mparam:"+stringparam.replace(kd_serviceKey, "***"));
        String result = postSCON(stringurl, stringparam);
        if(result.isEmpty() == false){
            String vstr = getjsonvaluebykey(result, "code");
            if(vstr.compareTo("001")==0 || vstr.compareTo("015")==0){
                return true;
            }
        }
        return false;
    }
    /**
     * Finds the first occurrence of key anywhere in the text, not only as a property name, then
     * takes the value after the next colon. For {"code":"001"} with key code, the colon is at 7, a
     * quote at 8 and the next quote at 12, giving 001. An unquoted value runs to the next comma,
     * brace or bracket, so "code": 1} gives 1. A missing key or colon gives an empty string.
     */
    public String getjsonvaluebykey(String jsonstring, String key){
        String value = "";
        if(!jsonstring.isEmpty()){
            int codepos = jsonstring.indexOf(key);
            if(codepos >= 0){
                int valpos1 = codepos + 1;
                valpos1 = jsonstring.indexOf(":", valpos1);
                if(valpos1 > 0) {
                    int start = valpos1 + 1;
                    while(start < jsonstring.length() && Character.isWhitespace(jsonstring.charAt(start)))
                        start++;
                    if(start < jsonstring.length() && jsonstring.charAt(start) != '"'){
                        int end = start;
                        while(end < jsonstring.length() && ",}]".indexOf(jsonstring.charAt(end)) < 0)
                            end++;
                        return jsonstring.substring(start, end).trim();
                    }
                    // Quoted case: the value lies between the first quote after the colon and the
                    // quote after it.
                    valpos1 = jsonstring.indexOf("\"", valpos1);
                    int valpos2 = jsonstring.indexOf("\"", valpos1+1);
                    if(valpos1 > 0 && valpos2 > 0)
                        value = jsonstring.substring(valpos1+1, valpos2);
                }
            }
        }
        return value;
    }
    /**
     * Returns true for any non-empty reply, even when the code is neither 005 nor 001. In that
     * case myinfo holds only the message line, and myuniqid holds whatever uniqueCode the reply
     * had, possibly empty.
     */
    public boolean setScienceOnStart(String mid){
        String stringparam = "{" +
                "\"serviceKey\":\"" +kd_serviceKey+"\"," +
                "\"modumId\":\"" +mid+"\"" +
                "}";
        String stringurl = API_SCON_START;
        String infostr ="";
        // Cleared first so a failed call leaves no id or info from an earlier attempt.
        myuniqid= "";
        myinfo = "";
        String result = postSCON(stringurl, stringparam);
        if(result.isEmpty() == false){
            String vstr = getjsonvaluebykey(result, "code");
            String vmesg = getjsonvaluebykey(result, "message");
            String archiveuniqid = getjsonvaluebykey(result, "uniqueCode");
            // Codes 005 and 001 add the study details before the message line.
            if(vstr.compareTo("005")==0 || vstr.compareTo("001")==0){
                vstr = getjsonvaluebykey(result, "explortNm");
                infostr += "탐구명:"+vstr+"\r\n";
                vstr = getjsonvaluebykey(result, "stdDateTime");
                infostr += "기준일:"+vstr+"\r\n";
                vstr = getjsonvaluebykey(result, "schoolNm");
                infostr += "학교명:"+vstr+"\r\n";
                vstr = getjsonvaluebykey(result, "grade");
                infostr += "학년:"+vstr+"\r\n";
                vstr = getjsonvaluebykey(result, "class");
                infostr += "반:"+vstr+"\r\n";
            }
            infostr += vmesg+"\r\n";
            myinfo = infostr;
            myuniqid = archiveuniqid;
            Log.d("scon", "infostr : "+infostr);
            return true;
        }
        return false;

    }
    /**
     * Marks the session on; the body also carries a fixed code and message. Only reply code 001
     * counts as success, and retmsg is left unchanged.
     */
    public boolean setScienceOnStatus(String pmyuid){
        String stringparam = "{" +
                "\"serviceKey\":\"" +kd_serviceKey+"\"," +
                "\"uniqueCode\":\"" +pmyuid+"\"," +
                "\"status\":\"on\"," +
                "\"code\":\"001\", " +
                "\"message\": \"정상처리되었습니다.\"" +
                "}";
        String stringurl = API_SCON_STATUS;
        String result = postSCON(stringurl, stringparam);
        if(result.isEmpty() == false){
            String vstr = getjsonvaluebykey(result, "code");
            if(vstr.compareTo("001")==0){
              return true;
            }
        }
        return false;
    }
    /**
     * transMethod is fixed at 02. All items go in one body, so its size grows with the number of
     * readings; on a reply code other than 001, retmsg gets the server message.
     */
    public boolean setScienceOnCollection(String pmyuid, OnCollectItem[] pmcsensordata){
        String stringparam = "{" +
                "\"serviceKey\":\"" +kd_serviceKey+"\"," +
                "\"uniqueCode\":\"" +pmyuid+"\"," +
                "\"transMethod\":\"02\"," +
                "";
        stringparam += "\"items\":[";
        boolean isfirst = true;
        for(OnCollectItem curdata : pmcsensordata){
            if(!isfirst)
                stringparam +=",";
            stringparam += curdata.getjson();
            isfirst = false;
        }
        stringparam += "]}";
        String stringurl = API_SCON_SEND_DATA;
        Log.d("scon", "mparam : "+stringparam.replace(kd_serviceKey, "***"));
        String result = postSCON(stringurl, stringparam);
        if(result.isEmpty() == false){
            String vstr = getjsonvaluebykey(result, "code");
            if(vstr.compareTo("001")==0){
                return true;
            }
            retmsg = getjsonvaluebykey(result, "message");
        }
        return false;
    }
    /**
     * Ends the session for the unique code, with the same success rule and retmsg handling as
     * setScienceOnCollection.
     */
    public boolean setScienceOnStop(String pmyuid){
        String stringparam = "{" +
                "\"serviceKey\":\"" +kd_serviceKey+"\"," +
                "\"uniqueCode\":\"" +pmyuid+"\"" +
                "}";
        String stringurl = API_SCON_STOP;
        String result = postSCON(stringurl, stringparam);
        if(result.isEmpty() == false){
            String vstr = getjsonvaluebykey(result, "code");
            if(vstr.compareTo("001")==0){
                return true;
            }
            retmsg = getjsonvaluebykey(result, "message");
        }
        return false;
    }
}
