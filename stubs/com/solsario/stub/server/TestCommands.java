// Stand-in for the app's server: personality-test commands (sid 2) — questions 552 → 553, answers 560 → 561.
// The question bank and the scoring rule are in test_bank.txt next to this file.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.base.Header;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 性格测试：题库和计分规则见 test_bank.txt（文件位置可用 System 属性 solsario.testBank 指定）
 */
public class TestCommands {

    public static final int SID = 2;
    public static final String BANK = "stubs/com/solsario/stub/server/test_bank.txt";

    /** 一种测试：名称、计分的各组（axes）、各标记的说明、题目（每题的选项和对应标记） */
    static final class TestType {
        String name;
        List<String> axes = new ArrayList<String>();
        Map<String, String> descriptions = new LinkedHashMap<String, String>();
        List<IMBaseDefine.TestQuestionInfo> questions = new ArrayList<IMBaseDefine.TestQuestionInfo>();
        Map<Integer, List<String>> tags = new LinkedHashMap<Integer, List<String>>();
    }

    private static Map<Integer, TestType> bank;

    static void install(StubServer s) {
        s.on(SID, 552, TestCommands::questions);
        s.on(SID, 560, TestCommands::answers);
    }

    static synchronized Map<Integer, TestType> bank() throws IOException {
        if (bank == null) {
            bank = parse(readBank());
        }
        return bank;
    }

    /** 题库文件（源码树里的 test_bank.txt，相对于工作目录；它不在类路径上） */
    private static String readBank() throws IOException {
        File file = new File(System.getProperty("solsario.testBank", BANK));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Map<Integer, TestType> parse(String text) {
        Map<Integer, TestType> types = new LinkedHashMap<Integer, TestType>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            int type = Integer.parseInt(f[1]);
            TestType t = types.computeIfAbsent(type, k -> new TestType());
            if (f[0].equals("T")) {
                t.name = f[2];
                t.axes = Arrays.asList(f[3].split(" "));
            } else if (f[0].equals("D")) {
                t.descriptions.put(f[2], f[3]);
            } else if (f[0].equals("Q")) {
                int id = Integer.parseInt(f[2]);
                IMBaseDefine.TestQuestionInfo.Builder q = IMBaseDefine.TestQuestionInfo.newBuilder()
                        .setQuestionId(id).setQuestionMain(f[3]).setOptionType(type).setOptionCount(f.length - 4);
                List<String> tags = new ArrayList<String>();
                for (int i = 4; i < f.length; i++) {
                    String option = f[i].substring(0, f[i].lastIndexOf('='));
                    tags.add(f[i].substring(f[i].lastIndexOf('=') + 1));
                    switch (i - 3) {
                        case 1: q.setOption1(option); break;
                        case 2: q.setOption2(option); break;
                        case 3: q.setOption3(option); break;
                        case 4: q.setOption4(option); break;
                        default: q.setOption5(option); break;
                    }
                }
                t.questions.add(q.build());
                t.tags.put(id, tags);
            }
        }
        return types;
    }

    /** 题目 552 → 553：该类型的全部题目；不认识的类型回空列表 */
    static void questions(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMTestQuestionReq req = IMBuddy.IMTestQuestionReq.parseFrom(body);
        IMBuddy.IMTestQuestionRsp.Builder rsp = IMBuddy.IMTestQuestionRsp.newBuilder().setTestType(req.getTestType());
        TestType t = bank().get(req.getTestType());
        if (t != null) {
            rsp.addAllQuestionList(t.questions);
        }
        from.reply(h, 553, rsp.build());
    }

    /** 答案 560 → 561：按 test_bank.txt 的规则从所答选项算出结果类型和说明 */
    static void answers(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMTestAnswerReq req = IMBuddy.IMTestAnswerReq.parseFrom(body);
        IMBuddy.IMTestAnswerRsp.Builder rsp = IMBuddy.IMTestAnswerRsp.newBuilder().setTestType(req.getTestType());
        TestType t = bank().get(req.getTestType());
        if (t != null) {
            Map<String, Integer> points = new LinkedHashMap<String, Integer>();
            for (IMBaseDefine.TestAnswerInfo a : req.getAnswerListList()) {
                List<String> tags = t.tags.get(a.getQuestionId());
                int option = a.getOptionAnswer();
                if (tags != null && option >= 1 && option <= tags.size()) {
                    points.merge(tags.get(option - 1), 1, Integer::sum);
                }
            }
            StringBuilder type = new StringBuilder();
            List<String> descriptions = new ArrayList<String>();
            for (String axis : t.axes) {
                String best = null;
                int bestPoints = -1;
                for (int i = 0; i < axis.length(); i++) {
                    String tag = String.valueOf(axis.charAt(i));
                    int p = points.getOrDefault(tag, 0);
                    if (p > bestPoints) {
                        best = tag;
                        bestPoints = p;
                    }
                }
                type.append(best);
                descriptions.add(t.descriptions.getOrDefault(best, best));
            }
            rsp.setResultType(type.toString()).setResultDescription(String.join("；", descriptions));
        }
        from.reply(h, 561, rsp.build());
    }
}
