package com.welsano;

/**
 * 인터페이스 배터리 상태가 바뀌었을 때 호출되는 콜백
 */
public interface BatteryNotifier {
    enum BatteryState {
        Unknown, Discharge, Charge, FullCharged, LowAlert
    }

    /**
     * @param state   배터리 상태
     * @param percent 남은 양 (%), 모를 때 -1
     */
    void onBatteryStatusChanged(BatteryState state, int percent);
}
