package com.ixretec;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** The aapt-made com.ixretec.R and the given com.obdevex.R name the same resources by the same ids. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void bothRClassesAgree() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		int shared = 0;
		for (Class<?> type : com.obdevex.R.class.getClasses()) {
			Class<?> mine;
			try {
				mine = Class.forName("com.ixretec.R$" + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class)
					continue;
				try {
					assertEquals(type.getSimpleName() + "." + f.getName(), mine.getField(f.getName()).getInt(null), f.getInt(null));
					shared++;
				} catch (NoSuchFieldException e) {
				}
			}
		}
		assertTrue(shared > 200);
		assertEquals(ctx.getString(R.string.Confirm), ctx.getString(com.obdevex.R.string.Confirm));
	}
}
