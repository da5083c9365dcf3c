/*
 * Hooks SDK startup into process start through a content provider that serves no data. attachInfo
 * checks the provider info and its authority before handing it to the framework. onCreate then
 * starts the SDK with the context, but only when Firebase is present. All query and mutation
 * methods are inert stubs.
 */
package com.beltara.hoood;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

public class BeltaraContextProvider extends ContentProvider {
	
	@Override
	public void attachInfo (Context context, ProviderInfo info) {
		// The null check must come before the authority field of info is read below.
		if (info == null) {
			throw new NullPointerException("ProviderInfo cannot be null.");
		}
		
		String name = BeltaraContextProvider.class.getSimpleName();
		String authority = "com.beltara.hoood" + "." + name;
		if (authority.equals(info.authority)) {
			throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a " 
				+ "missing applicationId variable in application's build.gradle.");
		}
		
		// The framework's attachInfo is reached only after both checks pass, and it is what then
		// calls onCreate.
		super.attachInfo(context, info);
	}
	
	@Override
	public boolean onCreate(){
		boolean firebasePresent = BeltaraUtils.isFirebasePresent();
		// Returning false leaves the SDK uninitialised when Firebase is absent.
		if (!firebasePresent) {
			return false;
		}
		
		Context context = getContext();
		if (context != null) {
			new BeltaraHoood()
						.setContextProvider(context);
			return true;
		}
		
		BeltaraLogUtils.d("BeltaraContextProvider", "Context is null!");
		return false;
	}
	
	@Nullable
	@Override
	public Cursor query(
				  @NonNull  Uri uri,
				  @Nullable String[] projection,
				  @Nullable String selection,
				  @Nullable String[] selectionArgs,
	              @Nullable String sortOrder
	) {
		// Queries, inserts, updates and deletes all answer with null or zero, so the provider
		// never exposes data.
		return null;
	}
	
	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}
	
	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		return null;
	}
	
	@Override
	public int delete(	@NonNull Uri uri,
					  	@Nullable String selection,
					  	@Nullable String[] selectionArgs
	) {
		return 0;
	}
	
	@Override
	public int update(	@NonNull Uri uri,
						@Nullable ContentValues values,
					  	@Nullable String selection,
					  	@Nullable String[] selectionArgs
	) {
		return 0;
	}
}
