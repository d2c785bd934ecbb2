/*
 * Realm-stored answer type, keyed by id, holding a code, domain, description and locode. The
 * constructor copies id, code, domain and description from an
 * InspectionAreaQuestionAnswerTypeModel. Locode is not copied there and stays null until setLocode
 * is called.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.InspectionAreaQuestionAnswerTypeModel;

public class AnswerTypeEntity extends RealmObject{
    @PrimaryKey
    private String id;
    private String code;
    private String domain;
    private String description;
    /**
     * Filled only through setLocode and never by the model constructor.
     */
    private String locode;

    public AnswerTypeEntity(InspectionAreaQuestionAnswerTypeModel inspectionAreaQuestionAnswerTypeModel) {
        this.setId(inspectionAreaQuestionAnswerTypeModel.getId());
        this.setCode(inspectionAreaQuestionAnswerTypeModel.getCode());
        this.setDomain(inspectionAreaQuestionAnswerTypeModel.getDomain());
        this.setDescription(inspectionAreaQuestionAnswerTypeModel.getDescription());
    }

    /**
     * Realm needs a public no-argument constructor to build instances when it reads from the
     * database.
     */
    public AnswerTypeEntity() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocode() {
        return locode;
    }

    public void setLocode(String locode) {
        this.locode = locode;
    }
}
