/*
 * Converts organisational handling records and reminder records into DTOs, then turns each DTO
 * into one line of prompt text. Both kinds share the same DTO, so one formatter serves both. The
 * flag on each DTO chooses its label and whether a result is shown.
 */
package kd.sihc.soebs.business.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

/**
 * 干部档案处理中提示：把组织处理（soecs_orgprocessing）和提醒函询诫勉（soecs_reminqadm）记录整理成提示文字
 */
public final class CadreFileProcessUtil {

    private CadreFileProcessUtil() {
    }

    /**
     * 记录转成处理中信息；处理类型、处理结果取其名称，组织处理才有处理结果
     */
    public static List<CadreFileProcessDto> getProcessDtoByDynamicObject(List<DynamicObject> processList, boolean isOrgProcessing) {
        return processList.stream().map(process -> {
            CadreFileProcessDto dto = new CadreFileProcessDto();
            // The flag is copied onto every DTO so the formatter can tell the two kinds apart
            // later.
            dto.setOrgProcessing(isOrgProcessing);
            dto.setProcessingDate(process.getDate("processingdate"));
            dto.setProcessingType(process.getString("processingtype.name"));
            // Reminder records are not read for a result, so it stays null for them.
            dto.setProcessingResult(isOrgProcessing ? process.getString("processingresult.name") : null);
            dto.setHandleOpinion(process.getString("handleopi"));
            dto.setImpactPeriod(process.getInt("impactperiod"));
            return dto;
        }).collect(Collectors.toList());
    }

    /**
     * 每条一段提示：类别、处理类型、处理结果（组织处理，有结果时）、处理日期、影响期及其截止日期、处理意见
     */
    public static List<String> getProcessingInfo(List<CadreFileProcessDto> processDtoList) {
        return processDtoList.stream().map(CadreFileProcessUtil::getInfo).collect(Collectors.toList());
    }

    private static String getInfo(CadreFileProcessDto dto) {
        // Each piece is loaded through a resource key, so the whole line stays translatable.
        StringBuilder info = new StringBuilder(dto.isOrgProcessing()
            ? ResManager.loadKDString("组织处理", "CadreFileProcessUtil_0", "sihc-soebs-business")
            : ResManager.loadKDString("提醒函询诫勉", "CadreFileProcessUtil_1", "sihc-soebs-business"));
        info.append(ResManager.loadKDString("：%s", "CadreFileProcessUtil_2", "sihc-soebs-business", dto.getProcessingType()));
        // A result is shown only for organisational handling, and only when it is non-empty.
        if (dto.isOrgProcessing() && dto.getProcessingResult() != null && !dto.getProcessingResult().isEmpty()) {
            info.append(ResManager.loadKDString("，处理结果：%s", "CadreFileProcessUtil_3", "sihc-soebs-business", dto.getProcessingResult()));
        }
        Date date = dto.getProcessingDate();
        info.append(ResManager.loadKDString("，处理日期：%s", "CadreFileProcessUtil_4", "sihc-soebs-business",
            HRDateTimeUtils.format(date, "yyyy-MM-dd")));
        // The end date is the processing date plus impactPeriod months, in the default time zone.
        // Calendar clamps the day, so the 31st plus one month ends on the last day of a shorter
        // month. An impact period of 0 ends on the processing date itself.
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        end.add(Calendar.MONTH, dto.getImpactPeriod());
        info.append(ResManager.loadKDString("，影响期：%s个月（至%s）", "CadreFileProcessUtil_5", "sihc-soebs-business",
            dto.getImpactPeriod(), HRDateTimeUtils.format(end.getTime(), "yyyy-MM-dd")));
        // A null or empty opinion adds nothing.
        if (dto.getHandleOpinion() != null && !dto.getHandleOpinion().isEmpty()) {
            info.append(ResManager.loadKDString("，处理意见：%s", "CadreFileProcessUtil_6", "sihc-soebs-business", dto.getHandleOpinion()));
        }
        return info.toString();
    }
}
