/*
 * Builds one request that is signed and partly encrypted, posts it as a form, then checks the
 * signature on the response. A random key string encrypts the sensitive body fields with SM4 in
 * ECB mode, and SM2 encrypts that same string under the certificate's public key to form the
 * envelope carried in the header. The header and body maps become JSON strings, and their
 * concatenation is signed with the SM2 private key, using the terminal id as the signer ID. The
 * response header and body are joined the same way and verified against the returned sign.
 */
package com.pellavio.Demo;

import com.pellavio.Entity.Result;
import com.pellavio.SMUtil.SM2;
import com.pellavio.SMUtil.SM4;
import com.pellavio.util.FormatUtil;
import com.pellavio.util.HttpUtil;
import com.pellavio.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class T_1001_027_01 {
    public static void main(String[] args) throws Exception {
    	 //注释：>>>>>>开发存在几个环节<<<<<<
        //1,拼接数据及加密数据环节；2，签名环节；3，提交数据环节；4，验签环节
        //注释；密钥文件为SM2国密算法密钥
        //输入：开发测试中需要设置以下参数
        /*验证元素：“1234”或“1234-1”；
        * 选择“1234-1”时额外上送卡种acc_type
        * */
        //>>>>>个人要素验证接口参数设置
        String AccNo = "6200000000000000000"; //账户号
        String IdCard = "110000199001010000"; //身份证
        String IdHolder = "张三"; //持卡人姓名
        String Mobile = "13800000000"; //手机号
        String cardType = "101"; //卡类型
        String verifyElement = "1234";//验证要素(1234,1234-1)
        String validDate="";//信用卡有效期(密文传输)
        String validNo="";//信用卡CVV2(密文传输)
        //环境设置参数
        String serviceTp = "T-1001-027-01"; //交易类型
        String MemberId = "YOUR_MEMBER_ID";//商户号
        String TerminalId = "YOUR_TERMINAL_ID";//终端号
        String SignPrivatePath = "D:/CER_EN_DECODE/SMEncrypt/test_sign_02.sm2";//签名SM2私钥
        String BFSignPath = "D:/CER_EN_DECODE/SMEncrypt/pellavio02.cer";//验签SM2公钥证书地址
        String EncryptPrivatePath = "D:/CER_EN_DECODE/SMEncrypt/test_enc_01.sm2";//SM2加密私钥地址
        String BFEncryptPath = "D:/CER_EN_DECODE/SMEncrypt/pellavio01.cer";//SM2加密公钥证书地址
        String signKeyPwd = "YOUR_SIGN_KEY_PASSWORD";//签名SM2私钥密码
        String encryptKeyPwd = "YOUR_ENCRYPT_KEY_PASSWORD";//加密SM2私钥密码
        String ncrptnSN = "4026170978";//加密证书序号
        String signSN = "1387287848";//验签证书序号
        //环境设置结束
        //***************************************************
        //0、生成RandomKey（SM4对称加密密钥）
        //1、用加密公钥证书加密RandomKey，生成数字信封
        //2、组装请求头
        //3、组装请求体（敏感信息使用RandomKey加密）
        //4、拼接签名串，读取私钥进行签名，并将签名放入请求表单
        //5、交易返回后，验证签名
        //***************************************************
        //0、生成RandomKey（SM4对称加密密钥）
        String SM4Key = FormatUtil.CreateAeskey();//随机密钥
        //1、用加密公钥证书加密随机密钥
        String dgtlEnvlp = SM2.encryptHex(BFEncryptPath, SM4Key);//数字信封
        Log.Write("SM2公钥加密结果："+dgtlEnvlp);
        //2、组装请求头
        String send_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//请求时间 yyyy-MM-dd HH:mm:ss
        Map<String, String> HeaderMap = new HashMap<String, String>();
        HeaderMap.put("memberId", MemberId);//商户号
        HeaderMap.put("terminalId", TerminalId);//终端号
        HeaderMap.put("timestamp", send_time);//时间戳
        HeaderMap.put("version","1.0");
        HeaderMap.put("charset", "UTF-8");
        HeaderMap.put("verifyType","10");//验签方式，10表示国密
        HeaderMap.put("signSN",signSN);//签名序列号
        HeaderMap.put("ncrptnSN",ncrptnSN);//加密序列号
        // The value is the hex form of the SM2 ciphertext. Any failure in reading the certificate
        // or encrypting throws a CryptoException, which ends main before anything is sent.
        HeaderMap.put("dgtlEnvlp",dgtlEnvlp);//数字信封（SM2加密后的SM4密钥）

        //3、组装请求体（敏感信息加密）
        String tradeDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Map<String, String> BodyMap = new HashMap<String, String>();
        // The random suffix gives each run a new order number.
        BodyMap.put("trans_id","TID"+FormatUtil.CreateAeskey(28));//商户订单号
        BodyMap.put("trade_date", tradeDate);//交易时间
        BodyMap.put("memberId", MemberId);//商户号
        BodyMap.put("terminalId", TerminalId);//终端号
        // Each field is padded and encrypted on its own, then hex-encoded. For example, the
        // 19-digit account number is 19 bytes, which PKCS5 pads to 32 bytes of ciphertext.
        BodyMap.put("acc_no", SM4.encryptEcb(SM4Key,AccNo));//账户号
        BodyMap.put("id_card", SM4.encryptEcb(SM4Key,IdCard));//持卡人身份证号码
        BodyMap.put("id_holder", SM4.encryptEcb(SM4Key,IdHolder));//持卡人姓名
        BodyMap.put("mobile", SM4.encryptEcb(SM4Key,Mobile));//手机号
        BodyMap.put("card_type",cardType);//卡类型
        // These fields are only considered for card type "102", and empty strings are skipped, so
        // with the values above neither valid_date nor valid_no is sent.
        if(cardType.equals("102")){
            if(!validDate.isEmpty()){ //有效期信息不空，密文传输
                BodyMap.put("valid_date", SM4.encryptEcb(SM4Key,validDate));//信用卡有效期
            }
            if(!validNo.isEmpty()){//有效码信息不空，密文传输
                BodyMap.put("valid_no", SM4.encryptEcb(SM4Key,validNo));//信用卡CVV2
            }
        }
        BodyMap.put("verify_element",verifyElement);//验证要素
        // acc_type is added only when the verify element is "1234-1".
        if(verifyElement.equals("1234-1")){
            BodyMap.put("acc_type", "01");//卡种
        }
        Map<String, String> data_Content = new HashMap<String, String>();
        JSONObject Header_Json = JSONObject.fromObject(HeaderMap);
        JSONObject Body_Json = JSONObject.fromObject(BodyMap);
        // The same stored strings are used for both signing and posting, so the signed bytes match
        // the submitted fields whatever key order HashMap produces.
        data_Content.put("header", Header_Json.toString());
        data_Content.put("body", Body_Json.toString());
        //4、拼接签名串开始（此处可以封装函数或放到调用者方法中）
        //4-1、拼接签名串
        String SignVStr = data_Content.get("header") + data_Content.get("body");//拼接签名串
        Log.Write("拼接串："+SignVStr);
        //4-2、签名数据生成
        String Sign = SM2.sign(TerminalId, SignPrivatePath, signKeyPwd, SignVStr);
        Log.Write("SM2签名结果："+Sign);
        //5、拼接签名串结束
        //6、将签名数据合并
        data_Content.put("sign", Sign);
        //7、提交交易请求
        String PostString = HttpUtil.RequestForm(System.getProperty("gateway", "https://vgw.pellavio.com/union-gw/napi/") + serviceTp + "/transReq.do", data_Content);
        Log.Write("请求返回:" + PostString);
        /*****************************************
        8、开始返回验签环节
         * 1、Json串转对象
         * 2、拼接签名串
         * 3、读取公钥验签
         *****************************************/
        JSONObject ResultJsonObject = JSONObject.fromObject(PostString);//Json串转JSON对象
        Result Result_Object = (Result) JSONObject.toBean(ResultJsonObject, Result.class);//json转对象
        //拼接响应签名串（拼接Header串+Body串）
        String RSignStrHB = Result_Object.getHeader()+ Result_Object.getBody();//拼接签名串
        Log.Write("返回签名串："+RSignStrHB);
        //返回验签环节
        boolean StateFlag = SM2.verify0(TerminalId,BFSignPath,RSignStrHB,Result_Object.getSign());
        if(StateFlag){
            Log.Write("验签：YES");
        }else{
            Log.Write("验签：NO");
        }
    }
}
