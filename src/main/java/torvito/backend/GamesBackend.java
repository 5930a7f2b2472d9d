/*
 * Posts a pin to a caller-given URL and parses the reply into an EncryptResponse wrapped in a
 * Result.
 */
package torvito.backend;

import torvito.backend.model.EncryptResponse;
import torvito.core.App;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class GamesBackend {

  /**
   * The first argument is used as the request URL and the second is sent as the "code" parameter.
   * A failed request or null body gives NETWORK, and a body that does not parse gives DATA.
   */
  public Result encryptCode(String code, String pinCode) {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    HashMap params = new HashMap();
    params.put("code", pinCode);
    Result ip = Http.createRequest().url(code).tag("encrypt").params(params).execute();
    if (ip.isSuccess())
    {
      String encryptedString = (String)ip.getData();
      if (encryptedString != null)
      {
        EncryptResponse encryptResponse = null;
        try
        {
          encryptResponse = (EncryptResponse)App.getGson().fromJson(encryptedString, EncryptResponse.class);
        }
        catch (JsonSyntaxException ignored) {}
        if (encryptResponse != null) {
          return new Result(null, encryptResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
}
