package com.ixvivik.kd;

import android.util.Log;

import com.kd.util.FileUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Singleton stored with Java object serialization. If the class changes so the saved file cannot
 * be read, readFromFile falls back to defaults.
 */
public class ProgramSetting implements Serializable {
	/**
	 * 저장 파일 명 (사용 경로 : DIR+FILE_NAME)
	 */
	private final static String FILE_NAME = "programSetting.bdf";

	private static final long serialVersionUID = -6813758734317741162L;

	/**
	 * 싱글톤 관리 객체
	 */
	private static ProgramSetting _instance = null;

	/**
	 * 설정한 마지막 글꼴 크기 (그래프에서 사용하는 글꼴 크기)<br>
	 * - 1:실제사용하지 않는 글꼴<br>
	 * - 2:20%<br> 
	 * - 3:30%<br> 
	 * - 4:40% <br>
	 * - 5.. 실제 사용하지 않는 글꼴
	 */
	private int _graphFontSize;
	
	

	/**
	 * 계산기 표시 여부
	 */
	public boolean _showCalculator;

	/**
	 * 카메라 표시 여부
	 */
	public boolean _showCamera;

	/**
	 * 사운드 표시 여부
	 */
	public boolean _showSoundWave;

	/**
	 * 그래프 배경색 반전 할지 반전 안 할지<br>
	 * true: 반전함<br>
	 * false: 반전 안함<br>
	 */
	public boolean _graphBackgroundColorInvert;

	/**
	 * 그래프 높이 화면 채움<br>
	 * true: 채우기<br>
	 * false: 안채우기
	 */
	public boolean _graphHeightFit2Screen;

	/**
	 * URL 캐시 (최근에 열어본 데이터들에 대한 URL 정보)
	 */
	public ArrayList<String> _recentOpenUrlList;
	
	/**
	 * Android App Start Init 시 컨텐츠 업데이트 확인
	 */
	public boolean _appFirstExecute_ContentUpdateConfirm;
	
	/**
	 * Android App Resume 시 컨텐츠 업데이트 확인 
	 */
	public boolean _onStart_CheckContentUpdate;
	
	
	/**
	 * 가장 마지막 연결 확인한 Bluetooth Device
	 */
	public String _lastConnectedBTDeviceAddress;
	

	public ProgramSetting() {
		// defaults
		setFontSizeByRadioButtonId( 0 );
		
		// defaults
		_showCalculator = false;
		_showCamera = false;
		_showSoundWave = false;
		_graphBackgroundColorInvert = false;
		// This is the only field whose default is true.
		_graphHeightFit2Screen = true;
		
		_recentOpenUrlList = null;
		
		_appFirstExecute_ContentUpdateConfirm = false; 
		_onStart_CheckContentUpdate = false;
		_lastConnectedBTDeviceAddress = null;
	}

	/**
	 * 싱글톤 객체를 조회
	 * 
	 * @return ProgramSetting 의 유일한 객체
	 */
	public static ProgramSetting getInstance() {
		// The first call reads from disk. Later calls return the cached object without reading
		// again.
		if (_instance == null) {
			_instance = readFromFile();
		}

		return _instance;
	}

	/**
	 * Private 기능.<br>
	 * 
	 * @return
	 */
	private static ProgramSetting readFromFile() {
		// Any exception while reading yields a fresh default object instead of propagating.
		ProgramSetting readValue = null;
		try {
			Log.i("SK", "Load Program Setting from file");
			File _settingFile = new File(AppGlobalVar.DIR_SETTING.getPath() + File.separator + FILE_NAME);
			readValue = (ProgramSetting) FileUtil.readObjectDumpFile(_settingFile);
		}
		catch (Exception e) {
			Log.e("Critical", e.toString());
			readValue = new ProgramSetting();
		}

		// 캐시할 Url 에 대한 부분 생성
		if (readValue._recentOpenUrlList == null) {
			readValue._recentOpenUrlList = new ArrayList<String>();
		}

		return readValue;
	}

	/**
	 * 현재의 설정을 파일로 저장
	 */
	public void flushToFile() {
		// Failures are only logged, and the caller gets no signal.
		try {
			Log.i("SK", "Write Program Setting");
			File _settingFile = new File(AppGlobalVar.DIR_SETTING + File.separator + FILE_NAME);
			FileUtil.writeObjectDumpFile(this, _settingFile, true);
		}
		catch (Exception e) {
			Log.e("Critical", "ProgramSetting 저장에 실패했습니다." );
		}
		
	}

	/**
	 * Font 설정 저장 함수
	 * @param rbId
	 * - 1:실제사용하지 않는 글꼴<br>
	 * - 2:20%<br> 
	 * - 3:30%<br> 
	 * - 4:40% <br>
	 * - 5.. 실제 사용하지 않는 글꼴
	 */
	
	public void setFontSizeByRadioButtonId(int rbId) {
		switch (rbId) {
			// 20%, Small
			case R.id.radio_graph_font_20:
				_graphFontSize = 2;
			// 30%, 기본 옵션
			case R.id.radio_graph_font_30:
				_graphFontSize = 3;
			// 40%, Large
			case R.id.radio_graph_font_40:
				_graphFontSize = 4;
				break;
			default:
				break;
		}
		// 선택과 무관하게 30%(기본)로 고정
		_graphFontSize = 3;
	}
	
	/**
	 * Font 크기 설정 값 구하는 함수 
	 * @return
	 */
	
	public int getRadioButtonIdFromFontSize() {
		// Any stored value other than 2, 3 or 4 maps to the 30% button.
		switch (_graphFontSize) {
			case 2:
				return R.id.radio_graph_font_20;
			case 3:
				return R.id.radio_graph_font_30;
			case 4:
				return R.id.radio_graph_font_40;
			default:
				return R.id.radio_graph_font_30;
		}
	}


	/**
	 * 최근 연 url 세팅 함수
	 * @param url - 웹 페이지 
	 */
	public void pushUrlCache(String url) {
		// Removing first moves an existing URL to the end, so entries stay unique and newest last.
		// The oldest entries are dropped from the front to keep at most 8.
		_recentOpenUrlList.remove(url);
		_recentOpenUrlList.add(url);

		int MAX_URL_COUNT = 8;
		int removeCnt = _recentOpenUrlList.size() - MAX_URL_COUNT;
		for (int idx = 0; idx < removeCnt; idx++) {
			_recentOpenUrlList.remove(0);
		}
	}
}
