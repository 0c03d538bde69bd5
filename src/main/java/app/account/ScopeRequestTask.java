/*
 * Performs the scope GET over OkHttp and wraps the status, the NSP_STATUS header and the body into
 * a ScopeResponse, which does all the parsing.
 */
package app.account;

import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScopeRequestTask extends HttpExecutor<ScopeRequest, ScopeResponse> {

  @Override
  protected ScopeResponse execute(final OkHttpClient client, final ScopeRequest request) throws IOException {
    Response response = null;
    try {
      final URL url = request.getRequestUrl();
      Logger.debug("ScopeHttpHelper", "The request url: " + url.toString());

      Request httpRequest =
              new Request.Builder().url(url).get().header("Host", request.getUrl().getHost())
                      .header("Content-Type", "text/plain; charset=UTF-8").build();
      response = client.newCall(httpRequest).execute();
      final int httpCode = response.code();
      final String nspStatus = response.header("NSP_STATUS");

      // The body is read only on HTTP 200. Any other status passes an empty body, which
      // ScopeResponse marks as json empty, so no error JSON is parsed for non-200 replies.
      String body = "";
      if (httpCode == 200) {
        body = response.body().string();
      }

      final ScopeResponse scopeResponse = new ScopeResponse(request.getAppId(), httpCode, nspStatus, body);
      Logger.debug("ScopeHttpHelper", "The response: " + scopeResponse.toString());
      return scopeResponse;
    } finally {
      if (response != null) {
        response.close();
      }
    }
  }

  @Override
  protected int getConnectTimeout() {
    return 30;
  }

  @Override
  protected int getReadTimeout() {
    return 30;
  }
}
