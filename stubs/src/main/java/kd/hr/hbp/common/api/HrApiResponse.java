// Stand-in for the platform: the answer of an HR API: a code and the data.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private String code;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = EnumResponseCode.SUCCESS.getCode();
        response.data = data;
        return response;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
