/*
 * Chooses a text transformation for a view from its tag: RSAEditText views tagged Name, Street,
 * City or NickName get first-letter capitals, and Vin or PersonNickName get all capitals. Any
 * other view or tag gets null.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.text.method.TransformationMethod;
import android.view.View;

import com.zalroria.rsa.component.RSAEditText;

public class TransforMethodFactory {
	public static TransformationMethod factory(View v){
		if(v instanceof RSAEditText){
			if(v.getTag().equals("Name")||v.getTag().equals("Street")||v.getTag().equals("City")||v.getTag().equals("Street")||v.getTag().equals("NickName"))
				return new FirstCapTransformationMethod();
			if(v.getTag().equals("Vin")||v.getTag().equals("PersonNickName"))
				return new AllCapTransformationMethod();
		}
		return null;
	}
}
