/*
 * Serves a JAX-RS resource under /license that reports license details for products and raises
 * their license counts, with LicenseManager.getInstance() doing the lookups and counting. Most
 * endpoints first call validateRequestToken, which reads the m_tokenId header through the request
 * field inherited from AbstractResourceHandler and throws AuthorizationException, mapped to 401,
 * for a missing or invalid token. The read endpoints query LicenseManager in production mode, and
 * when LicenseUtility reports non-prod mode they return a fixed permissive record built from
 * DEFAULT_MAX_COUNT. The product-id routes turn the id into a PRODUCTS constant and delegate to
 * the name-based methods. A successful increment answers by calling getLicenseDetails(String), so
 * its response has the same shape as a read.
 */
package com.galrotor.manager.api.rest.handler;

import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.tools.count.CountException;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.ProductDetailsBatch;
import com.galrotor.manager.tools.helper.LicenseUtility;
import com.pridaria.auth.server.AuthorizationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

/**
 * Rest End point for license details
 */
@Path("/license")
@Encoded
public class LicenseHandler extends AbstractResourceHandler {
    /**
     * Used twice in getLicense: as the key read from the server Properties and as the key of the
     * JSON field returned.
     */
    public static final String DETAILS = "details";
    /**
     * Reported as both total_license_count and available_licenses_count in non-prod mode, so
     * callers see 10000000 licenses for any feature name.
     */
    public static long DEFAULT_MAX_COUNT = 10000000;
    private static final Logger logger = Logger.getLogger(LicenseHandler.class);


    /**
     * Returns the license details of the passed feature. For Deliver features the details of all
     * features of the first Deliver batch are returned.
     */
    @GET
    @Path("/feature/{feature_name}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLicenseDetails(@PathParam("feature_name") String featureName) {
        // The name-based read path; the id-based GET and the successful POST increment both end up
        // here.
        logger.debug("Entering -LicenseHandler - > getLicenseDetails()");
        Object responseData = null;
        try {
            // validateRequestToken returns true or throws, so a bad token reaches the
            // AuthorizationException catch below and becomes a 401.
            if (validateRequestToken()) {
                LicenseManager licenseManager = LicenseManager.getInstance();
                // In non-prod mode LicenseManager is never queried, and the feature name is not
                // checked against known products.
                if (!LicenseUtility.isNonProdModeEnabled()) {
                    // Any name with the "Deliver_" prefix gets the details of every product in the
                    // first batch of the Deliver feature list, not just the named one, as a JSON
                    // array. If that list is empty, the code falls through to the single-feature
                    // lookup below.
                    if(featureName.startsWith("Deliver_")) {
                        List<ProductDetailsBatch> pdList =  licenseManager.getDeliverFetureList("Deliver_");
                        Iterator iterator = pdList.iterator();
                        if (iterator.hasNext()) {
                            ProductDetailsBatch pdD = (ProductDetailsBatch) iterator.next();
                            List<ProductDetails> allProductDetails = pdD.getAllProductDetails();
                            // Each element is one product with the same seven keys as the
                            // single-feature object; overdraft comes from the batch, the other
                            // flags from each product, and the counts from LicenseManager by
                            // product name.
                            List<JSONObject> responseObject = new ArrayList<>();
                            for(ProductDetails productDetails:allProductDetails) {
                                JSONObject responseObj = new JSONObject();
                                String productName = productDetails.getFeatureName();
                                responseObj.put("product_name",productDetails.getFeatureName());
                                responseObj.put("valid_license",licenseManager.hasValidLicense(productName));
                                responseObj.put("total_license_count", licenseManager.getTotalLicenseCount(productName));
                                responseObj.put("uncounted",productDetails.isUncounted());
                                responseObj.put("available_licenses_count", licenseManager.getAvailableLicensesCount(productName));
                                responseObj.put("perpetual",productDetails.isPerpetual());
                                responseObj.put("overdraft",pdD.isOverdraft());
                                responseObject.add(responseObj);
                            }
                            // ArrayList.toString joins the elements' JSON text inside square
                            // brackets, so two products give "[{...}, {...}]".
                            responseData = responseObject.toString();
                            return generateResponse(responseData, Response.Status.OK);
                        }
                    }
                    // A null batch means the manager does not know the feature, which is answered
                    // with 400 INVALID_PRODUCT before any count is read.
                    ProductDetailsBatch pd = licenseManager.getLicenseDetails(featureName);
                    if (null == pd) {
                        return generateErrorResponse(new Exception(ResponseMessage.INVALID_PRODUCT.getMessage()), Response.Status.BAD_REQUEST);
                    }
                    // A link connector license is only reported when the link connector framework
                    // license is also present; otherwise the caller gets 400
                    // LINK_FRAMEWORK_ABSENT.
                    if (ProductDetails.PRODUCTS.getProduct(featureName) == ProductDetails.PRODUCTS.LINK_CONNECTOR) {
                        ProductDetailsBatch lf = licenseManager.getLicenseDetails(ProductDetails.PRODUCTS.LINK_CONNECTOR_FRAMEWORK);
                        if (null == lf) {
                            return generateErrorResponse(new Exception(ResponseMessage.LINK_FRAMEWORK_ABSENT.getMessage()), Response.Status.BAD_REQUEST);
                        }
                    }
                    logger.debug("getLicenseDetails() -> Requested data received");
                    // valid_license and both counts come from LicenseManager by name, while
                    // uncounted, perpetual and overdraft come from the batch found above.
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("product_name", featureName);
                    responseObject.put("valid_license", licenseManager.hasValidLicense(featureName));
                    responseObject.put("total_license_count", licenseManager.getTotalLicenseCount(featureName));
                    responseObject.put("uncounted", pd.isUncounted());
                    responseObject.put("available_licenses_count",licenseManager.getAvailableLicensesCount(featureName));
                    responseObject.put("perpetual", pd.isPerpetual());
                    responseObject.put("overdraft", pd.isOverdraft());
                    responseData = responseObject.toString();
                } else {
                    // Fixed values: valid, uncounted, perpetual and overdraft are all true and
                    // both counts are DEFAULT_MAX_COUNT.
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("product_name", featureName);
                    responseObject.put("valid_license", true);
                    responseObject.put("total_license_count", DEFAULT_MAX_COUNT);
                    responseObject.put("uncounted", true);
                    responseObject.put("available_licenses_count", DEFAULT_MAX_COUNT);
                    responseObject.put("perpetual", true);
                    responseObject.put("overdraft", true);
                    responseData = responseObject.toString();
                }
                logger.debug("getLicenseDetails() -> response object created");
            } else {
                responseData = ResponseMessage.MISSING_TOKEN_IN_REQUEST.getMessage();
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        logger.debug("Leaving -LicenseHandler <- getLicenseDetails()");
        return generateResponse(responseData, Response.Status.OK);
    }
    /**
     * Returns the license details of the passed feature.
     */
    @GET
    @Path("/featurebatch/{feature_name}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLicenseDetailsFeatureWise(@PathParam("feature_name") String featureName) {
        // Same as the single-feature branch of getLicenseDetails(String) but with no "Deliver_"
        // handling, so a Deliver feature here returns one JSON object for that name rather than an
        // array for its batch. The log lines reuse the getLicenseDetails name.
        logger.debug("Entering -LicenseHandler - > getLicenseDetails()");
        Object responseData = null;
        try {
            if (validateRequestToken()) {
                LicenseManager licenseManager = LicenseManager.getInstance();
                if (!LicenseUtility.isNonProdModeEnabled()) {
                    // A null batch for an unknown name gives 400 before the link framework check
                    // and before any count is read.
                    ProductDetailsBatch pd = licenseManager.getLicenseDetails(featureName);
                    if (null == pd) {
                        return generateErrorResponse(new Exception(ResponseMessage.INVALID_PRODUCT.getMessage()), Response.Status.BAD_REQUEST);
                    }
                    // A link connector is again reported only when the framework license exists.
                    if (ProductDetails.PRODUCTS.getProduct(featureName) == ProductDetails.PRODUCTS.LINK_CONNECTOR) {
                        ProductDetailsBatch lf = licenseManager.getLicenseDetails(ProductDetails.PRODUCTS.LINK_CONNECTOR_FRAMEWORK);
                        if (null == lf) {
                            return generateErrorResponse(new Exception(ResponseMessage.LINK_FRAMEWORK_ABSENT.getMessage()), Response.Status.BAD_REQUEST);
                        }
                    }
                    logger.debug("getLicenseDetails() -> Requested data received");
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("product_name", featureName);
                    responseObject.put("valid_license", licenseManager.hasValidLicense(featureName));
                    responseObject.put("total_license_count", licenseManager.getTotalLicenseCount(featureName));
                    responseObject.put("uncounted", pd.isUncounted());
                    responseObject.put("available_licenses_count",licenseManager.getAvailableLicensesCount(featureName));
                    responseObject.put("perpetual", pd.isPerpetual());
                    responseObject.put("overdraft", pd.isOverdraft());
                    responseData = responseObject.toString();
                } else {
                    // Non-prod mode returns the same fixed record as getLicenseDetails(String).
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("product_name", featureName);
                    responseObject.put("valid_license", true);
                    responseObject.put("total_license_count", DEFAULT_MAX_COUNT);
                    responseObject.put("uncounted", true);
                    responseObject.put("available_licenses_count", DEFAULT_MAX_COUNT);
                    responseObject.put("perpetual", true);
                    responseObject.put("overdraft", true);
                    responseData = responseObject.toString();
                }
                logger.debug("getLicenseDetails() -> response object created");
            } else {
                responseData = ResponseMessage.MISSING_TOKEN_IN_REQUEST.getMessage();
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        logger.debug("Leaving -LicenseHandler <- getLicenseDetails()");
        return generateResponse(responseData, Response.Status.OK);
    }
    /**
     *  Returns the license details of the product with the passed product id.
     *
     * @param m_prod_id product id
     */
    @GET
    @Path("/{m_prod_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLicenseDetails(@PathParam("m_prod_id") int m_prod_id) {
        // The token is checked here and again in the delegated call, because the call goes
        // straight to getLicenseDetails(String).
        try {
            if (validateRequestToken()) {
                // An id with no matching PRODUCTS constant yields null, which is answered with 400
                // before any lookup by name.
                ProductDetails.PRODUCTS product = ProductDetails.PRODUCTS.getProduct(m_prod_id);
                if (product == null) {
                    logger.debug("getLicenseDetails() -> Invalid product id");
                    return generateErrorResponse(new Exception(ResponseMessage.INVALID_PRODUCT.getMessage()), Response.Status.BAD_REQUEST);
                }
                // The constant's name is used as the feature name, so ids of "Deliver_" products
                // also get the batch array.
                return getLicenseDetails(product.getName());
            } else {
                return generateErrorResponse(new AuthorizationException(ResponseMessage.MISSING_TOKEN_IN_REQUEST.getMessage()), Response.Status.UNAUTHORIZED);
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Increments the license count of the passed feature by the count given in the request header
     * and returns the updated license details.
     * @param featureName feature name
     */
    @POST
    @Path("/feature/{feature_name}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response incrementLicenseCount(@PathParam("feature_name") String featureName) {
        // The count to add comes from the m_increment_count header and the optional partition from
        // m_partition; the feature comes from the path.
        logger.debug("Entering -LicenseHandler - > incrementLicenseCount()");
        Object responseData = null;
        try {
            if (validateRequestToken()) {
                String sCount = request.getHeader("m_increment_count");
                String partition = request.getHeader("m_partition");
                logger.debug("incrementLicenseCount() -> auth token & count received");
                // A missing header counts as 0. A non-numeric value makes Long.valueOf throw
                // NumberFormatException, which the generic catch turns into a 500.
                long iCount = sCount != null ? Long.valueOf(sCount) : 0;
                // Negative counts are refused with 400, so LicenseManager is only ever asked to
                // add zero or more.
                if (iCount < 0) {
                    logger.debug("incrementLicenseCount() -> Invalid increment count");
                    return generateErrorResponse(new Exception("Increment count must not be negative"), Response.Status.BAD_REQUEST);
                }
                // Unknown feature names are refused with 400 before any partition check.
                ProductDetails.PRODUCTS product = ProductDetails.PRODUCTS.getProduct(featureName);
                if (product == null) {
                    logger.debug("incrementLicenseCount() -> Invalid product");
                    return generateResponse(new Exception(ResponseMessage.INVALID_PRODUCT.getMessage()), Response.Status.BAD_REQUEST);
                }
                // A campaign increment needs a partition header; without it the request gets 406
                // and nothing is counted.
                if(ProductDetails.PRODUCTS.CAMPAIGN == product && partition == null){
                    return generateResponse("Please provide Camapign partition", Response.Status.NOT_ACCEPTABLE);
                }
                // The Deliver push feature named in the literal also needs a partition, with the
                // same 406 answer.
                if(featureName !=null && "Deliver_Push_Kumulos".equals(featureName) && partition == null){
                    return generateResponse("Please provide Deliver push kumulos partition",Response.Status.NOT_ACCEPTABLE);
                }
                // A count of 0 is never sent to the manager, so incrementCount returns false and
                // the request ends in the 500 "not updated" branch.
                boolean incremented = incrementCount(product, iCount, partition, featureName);
                if (incremented) {
                    logger.debug("incrementLicenseCount() -> License count has been updated.");
                    // On success the response is the current details from the read endpoint, which
                    // checks the token again; for example, after adding 5 to a feature with 10
                    // available, whatever getAvailableLicensesCount then reports is returned.
                    return getLicenseDetails(featureName);
                } else {
                    logger.debug("incrementLicenseCount() -> License count is not updated. ");
                    responseData = featureName + " License count is not updated. ";
                    return generateResponse(responseData, Response.Status.INTERNAL_SERVER_ERROR);
                }
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        logger.debug("Leaving -LicenseHandler <- incrementLicenseCount()");
        return generateResponse(responseData, Response.Status.OK);
    }
    /**
     * Reads the request body as a JSON array; its entries are not processed.
     */
    @POST
    @Path("/counts")
    @Produces(MediaType.APPLICATION_JSON)
    public Response incrementLicenseCountForSlave() {
        logger.debug("Entering -LicenseHandler - > incrementLicenseCount()");
        Object responseData = null;
        try {
            if (validateRequestToken()) {
                logger.debug("incrementLicenseCount() -> auth token & count received");
                // The whole body is read into a string before parsing.
                String body = getBody(request);
                // A body that is not a JSON array makes the constructor throw, which the generic
                // catch turns into a 500.
                JSONArray jsonArray = new JSONArray(body);
                for (Object o : jsonArray) {

                }
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        logger.debug("Leaving -LicenseHandler <- incrementLicenseCount()");
        // responseData is never assigned in this method, so null is passed to generateResponse
        // with status OK.
        return generateResponse(responseData, Response.Status.OK);
    }

    /**
     *  Increments the license count of the product with the passed product id.
     * @param m_prod_id product id
     */
    @POST
    @Path("/{m_prod_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response incrementLicenseCount(@PathParam("m_prod_id") int m_prod_id){
        // Same id-to-name mapping as the GET by id, handing the name to
        // incrementLicenseCount(String), which reads the count and partition headers.
        try {
            if (validateRequestToken()) {
                ProductDetails.PRODUCTS product = ProductDetails.PRODUCTS.getProduct(m_prod_id);
                if (product == null) {
                    logger.debug("getLicenseDetails() -> Invalid product id");
                    return generateErrorResponse(new Exception(ResponseMessage.INVALID_PRODUCT.getMessage()), Response.Status.BAD_REQUEST);
                }
                // The delegated call validates the token again and applies every check on the
                // increment headers.
                return incrementLicenseCount(product.getName());
            } else {
                return generateErrorResponse(new AuthorizationException(ResponseMessage.MISSING_TOKEN_IN_REQUEST.getMessage()), Response.Status.UNAUTHORIZED);
            }
        } catch (AuthorizationException e) {
            return generateErrorResponse(e, Response.Status.UNAUTHORIZED);
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns the "details" entry of the license server details.
     */
    @GET
    @Path("/getlicense")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLicense() {

        // Validates the token itself through validateToken and getResponse instead of
        // validateRequestToken, so token failures are answered with whatever Response getResponse
        // builds, not with an AuthorizationException.
        logger.debug("Entering -LicenseHandler - > getLicenseDetails()");
        String tokenId = request.getHeader("m_tokenId");
        logger.debug("getLicenseDetails() -> auth token received");
        Object responseData = null;
        try {
            // The token id from the header is passed as is; a missing header reaches validateToken
            // as null.
            Integer responseCode = validateToken(tokenId, null);
            Response response = getResponse(responseCode);
            if (null != response) {
                logger.debug("getLicenseDetails() -> Invalid token");
                return response;
            } else {
                LicenseManager manager = LicenseManager.getInstance();
                // Only the DETAILS entry of these properties is returned. If getServerDetails
                // returns null, the get throws and the catch answers with a 500.
                Properties prop = manager.getServerDetails();
                logger.debug("getLicenseDetails() -> Requested data received");
                JSONObject responseObject = new JSONObject();
                responseObject.put(DETAILS, prop.get(DETAILS));
                responseData = responseObject.toString();
                logger.debug("getLicenseDetails() -> response object created");
            }
        } catch (Exception e) {
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        logger.debug("Leaving -LicenseHandler <- getLicenseDetails()");
        return generateResponse(responseData, Response.Status.OK);
    }

    /**
     * Increments the license count of the feature by iCount; a zero count increments nothing.
     * @param product product
     * @param iCount count to add
     * @param partition partition
     * @param featureName feature name
     * @return whether the count was incremented
     * @throws CountException
     */
    private boolean incrementCount(ProductDetails.PRODUCTS product, long iCount, String partition, String featureName) throws CountException {
        // Zero is treated as "nothing to do": the manager is not called and false is returned,
        // which callers report as a failed update. Any other count returns the manager's own
        // result, and a CountException propagates to the caller.
        boolean incremented = false;
        if (iCount != 0) {
            incremented = LicenseManager.getInstance().incrementLicenseCount(featureName ,product, iCount, partition);
        }
        return incremented;
    }

    /**
     * This method generates error response exception, displays the message associated to the exception.
     * @param exception
     * @param status
     */
    private Response generateErrorResponse(Exception exception, Response.Status status) {
        // A null, empty or blank message such as "   " is replaced by a generic server-side text,
        // so the error field is never empty.
        String message = exception.getMessage();
        if(null == message || message.trim().length() == 0){
            message = "Error occurred at server side, refer to the log.";
        }
        JSONObject responseObject = new JSONObject();
        try {
            // The body is a one-field object like {"error":"..."}. If building it fails, the
            // generic text is sent as plain text with the same status.
            responseObject.put("error",message);
        } catch (JSONException e) {
            e.printStackTrace();
            return generateResponse("Error occurred at server side, refer to the log.",status);
        }
        return generateResponse(responseObject.toString(),status);
    }

    /**
     * Validates the token from the request header, throwing AuthorizationException if it is missing or invalid.
     * @throws Exception
     */
    private boolean validateRequestToken() throws Exception {
        // The token is read from the m_tokenId header of the current request on each call.
        String tokenId = request.getHeader("m_tokenId");
        Integer responseCode = validateToken(tokenId, null);
        // Only the missing-token and invalid-or-destroyed codes cause a throw; any other code from
        // validateToken is taken as valid and the method returns true.
        if (responseCode == ResponseMessage.MISSING_TOKEN_IN_REQUEST.getCode()) {
            throw new AuthorizationException(ResponseMessage.MISSING_TOKEN_IN_REQUEST.getMessage());
        } else if (responseCode == ResponseMessage.TOKEN_INVALID_OR_DESTROYED.getCode()) {
            throw new AuthorizationException(ResponseMessage.TOKEN_INVALID_OR_DESTROYED.getMessage());
        } else {
            return true;
        }
    }
    /*
     * Get request body as String.
     *
     * @param request
     * @return
     * @throws IOException
     */
    public String getBody(HttpServletRequest request) throws IOException {

        // Reads the whole request body into one string; a null input stream gives an empty string.
        String body = null;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            InputStream inputStream = request.getInputStream();
            if (inputStream != null) {
                // InputStreamReader is built without a charset, so the body is decoded with the
                // platform default charset.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                char[] charBuffer = new char[128];
                int bytesRead = -1;
                // Reads up to 128 chars at a time until read returns -1; a 300-char body is read
                // as 128, 128 and 44 chars.
                while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
                    stringBuilder.append(charBuffer, 0, bytesRead);
                }
            } else {
                stringBuilder.append("");
            }
        } catch (IOException ex) {
            // IOExceptions are rethrown unchanged. The finally block closes the reader even when
            // reading fails, and an error on close is rethrown too.
            throw ex;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    throw ex;
                }
            }
        }

        body = stringBuilder.toString();
        return body;
    }
}
