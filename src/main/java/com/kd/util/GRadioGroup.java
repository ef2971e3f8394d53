package com.kd.util;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * 서로 다른 layout (여러 RadioGroup / LinearLayout) 에 흩어져 있는 RadioButton 들을 하나의 그룹처럼 묶는다.
 * 한 번에 하나만 선택된다.
 */
public class GRadioGroup {

	public interface OnCheckedChangeListener {
		/**
		 * @param group : 선택된 버튼의 부모 RadioGroup (부모가 RadioGroup 이 아니면 null)
		 * @param checkedId : 선택된 버튼 id
		 */
		void onCheckedChanged(RadioGroup group, int checkedId);
	}

	private final ArrayList<RadioButton> mRadios = new ArrayList<RadioButton>();
	private OnCheckedChangeListener mListener;

	private final View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			select((RadioButton) v);
		}
	};

	public GRadioGroup(View parent, Integer[] radioIds) {
		for (Integer id : radioIds) {
			RadioButton rb = (RadioButton) parent.findViewById(id);
			mRadios.add(rb);
			rb.setOnClickListener(mOnClick);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public void check(Integer id) {
		for (RadioButton rb : mRadios) {
			if (rb.getId() == id) {
				select(rb);
				return;
			}
		}
	}

	private void select(RadioButton selected) {
		ViewParent selectedParent = selected.getParent();
		for (RadioButton rb : mRadios) {
			ViewParent p = rb.getParent();
			if (rb == selected || p == selectedParent && p instanceof RadioGroup) {
				continue; // 같은 RadioGroup 안의 버튼은 아래 setChecked 로 RadioGroup 이 정리한다
			}
			if (p instanceof RadioGroup) {
				((RadioGroup) p).clearCheck();
			} else {
				rb.setChecked(false);
			}
		}
		selected.setChecked(true);

		if (mListener != null) {
			mListener.onCheckedChanged(selectedParent instanceof RadioGroup ? (RadioGroup) selectedParent : null, selected.getId());
		}
	}
}
