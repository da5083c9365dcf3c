package tct.gpdatahub.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tct.gpdatahub.sdk.gpupload.provider.DataProvider;
import tct.gpdatahub.sdk.gpupload.upload.UploadParams;

@RunWith(RobolectricTestRunner.class)
public class DataHubTest {

    @Test
    public void dataProviderAnswersTheTeyeIdOfThisApp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("teyeId", Context.MODE_PRIVATE).edit().putString("teyeId", "teye-42").commit();
        // The app declares itself a teye app, so the lookup queries its own provider.
        assertEquals("teye-42", DataProvider.getTeyeId(context));
    }

    @Test
    public void uploadDescriptorCrossesAParcel() {
        UploadParams.UploadParamsBuilder builder = new UploadParams.UploadParamsBuilder()
                .setDate("2024-01-02").setUrl("http://127.0.0.1/u").setLocalPath("/data/f.zip")
                .setFileName("f.zip").setFileType("zip").setFailedTimes(2).setStartRecordId(5)
                .setEndRecordId(9).setAddParams("a=1");
        builder.setSplitFilesDir("/data/split");
        UploadParams params = builder.build();
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UploadParams copy = UploadParams.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotSame(params, copy);
        assertEquals(params, copy);
        assertEquals(params.toString(), copy.toString());
        assertEquals(-1L, copy.getUnloadRecordId());
    }
}
