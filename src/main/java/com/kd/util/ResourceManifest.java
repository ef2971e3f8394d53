package com.kd.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 리소스 팩의 버전과 파일별 MD5 목록 (ResourcePacker 가 object dump 로 저장)
 */
public class ResourceManifest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String _versionString;
	public HashMap<String, String> _md5List = new HashMap<String, String>();

	public ResourceManifest() {
	}
}
