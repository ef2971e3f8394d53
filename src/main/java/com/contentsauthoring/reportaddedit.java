package com.contentsauthoring;

import java.io.Serializable;

/// 리포트에 사용자가 추가한 텍스트/이미지 (SharpURL 링크에 담긴다)
public class reportaddedit implements Serializable {
	private static final long serialVersionUID = 1L;

	public String edittype;		// "text", "number", "image"
	public int image_width;
	public int image_height;

	public reportaddedit() {
	}
}
