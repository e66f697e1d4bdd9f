/* A refusal of the stand-in backend, answered as a non-2xx status with {"msg": ...}. */
package tjej.backend;

import com.google.gson.JsonElement;

/** HTTP status, message and optional data (for example the failed-login count). */
final class Fail extends RuntimeException {
    final int code;
    final JsonElement data;

    Fail(int code, String msg) {
        this(code, msg, null);
    }

    Fail(int code, String msg, JsonElement data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
