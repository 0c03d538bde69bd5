/*
 * Downloads the global configuration file as a raw stream and stores it on the device. The saved
 * Last-Modified value is sent back as If-Modified-Since. There is no request body and no XML
 * parsing; onStreamResponse marks the call successful and hands the bytes to saveConfig.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class GlobalConfigRequest extends BaseRequest
{
    private Context context;
    private String configPath = getAppKey() + "/global_cfg_for_android_car.xml";

    public GlobalConfigRequest(Context context)
    {
        this.context = context;
        setRequestType(ResponseType.FileType);
        setResponseType(ResponseType.Stream);
    }

    @Override
    protected String packRequest() throws IllegalArgumentException, IllegalStateException, IOException
    {
        return null;
    }

    @Override
    protected void parseXmlContent(String xml) throws XmlPullParserException, IOException
    {
    }

    private void saveConfig(Context context, ByteArrayBuilder config, String lastModified)
    {
        if (config != null)
        {
            try
            {
                SiteConfigParser.writeFileContent(context, "global_cfg_for_android_car.xml", new String(config.toByteArray(), "UTF-8"));
                // The file is written even without a timestamp. The timestamp is stored and the
                // country data rebuilt only when one is present. The cache is reset before the
                // site data reloads and is then recreated, so the old country list is not kept.
                if (!TextUtils.isEmpty(lastModified))
                {
                    AccountInfoPreferences.getInstance(context).putEncryptedString("lastConfigModified", lastModified);
                    AccountCountryCache.reset();
                    SiteCountryManager.getInstance().reloadData();
                    AccountCountryCache.getInstance(context);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                HwIdLog.error("GetCountrySiteRequest", "UnsupportedEncodingException", true);
            }
        }
    }

    @Override
    public String getBaseUrl()
    {
        return this.configPath;
    }

    @Override
    protected String getIfModifiedSince()
    {
        // Falls back to "0" when no timestamp has been stored yet, as on first run.
        return AccountInfoPreferences.getInstance(this.context).getString("lastConfigModified", "0");
    }

    @Override
    protected void onStreamResponse(ByteArrayBuilder response, long contentLength, String lastModified)
    {
        super.onStreamResponse(response, contentLength, lastModified);
        // resultCode is forced to 0 after the base handling, so any received stream counts as
        // success.
        this.resultCode = 0;
        saveConfig(this.context, response, lastModified);
    }

	@Override
	protected String getLanguageCode(Context context) {
		return DeviceUtils.getLanguageCode(context);
	}
}
