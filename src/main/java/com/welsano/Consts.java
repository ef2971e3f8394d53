package com.welsano;

public class Consts {
    // 크롬 기반(ARC) 디바이스에서 실행 중인지 여부, AppGlobalVar 가 시작할 때 설정한다.
    public static boolean IsChromium = false;
}
