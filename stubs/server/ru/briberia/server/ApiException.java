/*
 * Server replacement for tests and local runs, not the real server: an error answered in the
 * shape ApiCallback parses, {"error":{"code":N,"message":"..."}} plus optional top-level fields
 * (captcha_url, captcha_key).
 */
package ru.briberia.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final int code;
    final Map<String, Object> extra = new LinkedHashMap<>();

    ApiException(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    ApiException with(String key, Object value) {
        extra.put(key, value);
        return this;
    }

    Map<String, Object> body() {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", getMessage());
        Map<String, Object> body = new LinkedHashMap<>(extra);
        body.put("error", error);
        return body;
    }

    static ApiException unauthorized() {
        return new ApiException(401, 1, "Необходимо войти в аккаунт");
    }

    static ApiException notFound(String what) {
        return new ApiException(404, 404, what + " не найден");
    }

    static ApiException badRequest(String message) {
        return new ApiException(422, 10, message);
    }
}
