package com.ibm.websphere.personalization.rules;

import com.ibm.wcp.analysis.likeminds.ILMRecommendContent;
import com.ibm.wcp.analysis.likeminds.ILMRecommender;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.analysis.likeminds.PznLmUser;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets a recommendation action (type RecommendationAction): the recommendation engine
 * (com.ibm.wcp.analysis.likeminds.LMRecommendContent) names the resources of the collection the
 * request's user is most likely to like, by the engine the engineType attribute names
 * (clickStream, preference or itemAffinity, the last from the items of the itemContext).
 * <pre>
 * &lt;rule type="RecommendationAction"&gt;&lt;recommendationActionParams engineType="preference"&gt;
 *   &lt;resourceCollection value="collections/News"/&gt;&lt;limitStatement value="5"/&gt;
 * &lt;/recommendationActionParams&gt;&lt;/rule&gt;
 * </pre>
 * The engine is asked by the collection's own name, the last step of its path (News for
 * collections/News); the resources are found through the collection of that path. The result
 * holds the recommended resources, or their ids where the collection does not find them.
 */
public class PznXMLRecommendationInterpreter extends PznXMLInterpreter {

    private static final String RECOMMENDER_CLASS = "com.ibm.wcp.analysis.likeminds.LMRecommendContent";

    public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
        Element recParams = getChildElement(ruleElement, RECOMMENDATION_ACTION_PARAMS);
        String engineType = recParams.getAttribute(ENGINE_TYPE);
        String engine = engineType.equals(CLICK_STREAM) ? ILMRecommender.CLICKSTREAM
                : engineType.equals(ITEM_AFFINITY) ? ILMRecommender.AFFINITY : ILMRecommender.PREFERENCE;
        List collection = getOperands(getChildElement(recParams, RESOURCE_COLLECTION), params, persContext);
        Element collectionElement = getChildElement(recParams, RESOURCE_COLLECTION);
        String collectionName = collectionElement.hasAttribute(VALUE_ATTR) ? collectionElement.getAttribute(VALUE_ATTR)
                : collection.isEmpty() ? collectionElement.getTextContent().trim() : String.valueOf(collection.get(0));
        ResourceCollection rc = ResourceCollectionRegistry.getResourceCollection(collectionName, persContext);
        String collectionPath = rc == null ? collectionName : rc.getCollectionName();
        String engineCollection = collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
        Element limit = getChildElement(recParams, LIMIT_STATEMENT);
        int count = limit == null ? ILMRecommender.ALLITEMS
                : Integer.parseInt(limit.hasAttribute(VALUE_ATTR) ? limit.getAttribute(VALUE_ATTR) : limit.getTextContent().trim());
        List items = toItems(getOperands(getChildElement(recParams, ITEM_CONTEXT), params, persContext), engineCollection);

        Object[][] recommendations = null;
        try {
            ILMRecommendContent recommender = (ILMRecommendContent) Class.forName(RECOMMENDER_CLASS).getDeclaredConstructor().newInstance();
            recommendations = recommender.getRecommendations(new PznLmUser(persContext.getRequestUsername()),
                    (PznLmItem[]) items.toArray(new PznLmItem[items.size()]), ILMRecommender.DESCENDING, count, engineCollection, engine, null);
        } catch (Exception e) {
            handleException(e, "The recommendations could not be read", persContext);
        }
        ResourceDomainWrapper domain = rc == null ? null : rc.getResourceDomain(persContext);
        List results = new ArrayList();
        for (int i = 0; recommendations != null && i < recommendations.length; i++) {
            String id = String.valueOf(recommendations[i][0]);
            Resource resource = domain == null ? null : domain.findById(id, persContext);
            results.add(resource == null ? (Object) id : resource);
        }
        return results.toArray();
    }

    private static List toItems(List values, String collectionName) {
        List items = new ArrayList();
        for (int i = 0; i < values.size(); i++) {
            List ids = toList(values.get(i));
            for (int j = 0; j < ids.size(); j++) {
                Object id = ids.get(j);
                items.add(new PznLmItem(id instanceof Resource ? ((Resource) id).getId() : String.valueOf(id), collectionName));
            }
        }
        return items;
    }
}
