package com.lanroren.rsa.common.infiniti.utils;

import android.text.method.TransformationMethod;
import android.view.View;

import com.zalroria.rsa.component.RSAEditText;

public class TransforMethodFactory {
	public static TransformationMethod factory(View v){
		if(v instanceof RSAEditText){
			RSAEditText e=(RSAEditText)v;
			// Only tags compared here get a transformation; a view whose tag is null throws here,
			// since getTag() is dereferenced without a check.
			if(e.getTag().equals("Name")||e.getTag().equals("Street")||e.getTag().equals("City")||e.getTag().equals("Street")||e.getTag().equals("NickName"))
				return new FirstCapTransformationMethod();
			if(e.getTag().equals("Vin")||e.getTag().equals("PersonNickName"))
				return new AllCapTransformationMethod();
		}
		// Null is returned for any other view or tag, so callers must handle null.
		return null;
	}
}
