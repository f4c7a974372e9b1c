/*
 * Carries an orgCode, name, intro, a price and an activity price with a flag choosing between
 * them, a department id and name, a cover image, and three Boolean flags, on top of BaseEntity.
 * Lombok's @Data provides getters and setters, and @NoArgsConstructor provides a public empty
 * constructor. equals, hashCode and toString are written by hand. equals and hashCode both defer
 * to BaseEntity first, then walk the twelve own fields in the same order. In both, two null values
 * count as a match.
 */
package com.elviro.annetconsultation.bean.combination;

import com.elviro.annetconsultation.bean.BaseEntity;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DoctorCombination extends BaseEntity implements Serializable {
    private String orgCode;
    private String name;
    private String intro;
    /**
     * These are boxed Integers, so a price can be null. equals compares by value, so two separate
     * Integer objects holding 100 are equal.
     */
    private Integer price;
    private Integer activityPrice;
    /**
     * useActivityPrice, opened, haveDoctor and isRecommend are Boolean, so each has three states:
     * null, true and false. equals treats null as different from false, and hashCode gives null
     * 43, while true and false have their own Boolean hashes.
     */
    private Boolean useActivityPrice;
    private Long departmentId;
    private String departmentName;
    private String coverImage;
    private Boolean opened;
    private Boolean haveDoctor;
    private Boolean isRecommend;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof com.elviro.annetconsultation.bean.combination.DoctorCombination;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof com.elviro.annetconsultation.bean.combination.DoctorCombination)) {
            return false;
        } else {
            DoctorCombination other = (DoctorCombination) o;
            // This runs before super.equals, so a subclass instance that narrows canEqual is
            // rejected before any field is read.
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                // Every block below follows one rule: both null passes, exactly one null fails,
                // and otherwise the field's own equals decides. The first mismatch returns false,
                // so later fields are not read.
                Object this$orgCode = this.getOrgCode();
                Object other$orgCode = other.getOrgCode();
                if (this$orgCode == null) {
                    if (other$orgCode != null) {
                        return false;
                    }
                } else if (!this$orgCode.equals(other$orgCode)) {
                    return false;
                }

                Object this$name = this.getName();
                Object other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;
                }

                Object this$intro = this.getIntro();
                Object other$intro = other.getIntro();
                if (this$intro == null) {
                    if (other$intro != null) {
                        return false;
                    }
                } else if (!this$intro.equals(other$intro)) {
                    return false;
                }

                Object this$price = this.getPrice();
                Object other$price = other.getPrice();
                if (this$price == null) {
                    if (other$price != null) {
                        return false;
                    }
                } else if (!this$price.equals(other$price)) {
                    return false;
                }

                Object this$activityPrice = this.getActivityPrice();
                Object other$activityPrice = other.getActivityPrice();
                if (this$activityPrice == null) {
                    if (other$activityPrice != null) {
                        return false;
                    }
                } else if (!this$activityPrice.equals(other$activityPrice)) {
                    return false;
                }

                Object this$useActivityPrice = this.getUseActivityPrice();
                Object other$useActivityPrice = other.getUseActivityPrice();
                if (this$useActivityPrice == null) {
                    if (other$useActivityPrice != null) {
                        return false;
                    }
                } else if (!this$useActivityPrice.equals(other$useActivityPrice)) {
                    return false;
                }

                // This labeled block is the same test written the other way round. A break skips
                // the return false when the two departmentId values are equal or both null.
                label107:
                {
                    Object this$departmentId = this.getDepartmentId();
                    Object other$departmentId = other.getDepartmentId();
                    if (this$departmentId == null) {
                        if (other$departmentId == null) {
                            break label107;
                        }
                    } else if (this$departmentId.equals(other$departmentId)) {
                        break label107;
                    }

                    return false;
                }

                Object this$departmentName = this.getDepartmentName();
                Object other$departmentName = other.getDepartmentName();
                if (this$departmentName == null) {
                    if (other$departmentName != null) {
                        return false;
                    }
                } else if (!this$departmentName.equals(other$departmentName)) {
                    return false;
                }

                Object this$coverImage = this.getCoverImage();
                Object other$coverImage = other.getCoverImage();
                if (this$coverImage == null) {
                    if (other$coverImage != null) {
                        return false;
                    }
                } else if (!this$coverImage.equals(other$coverImage)) {
                    return false;
                }

                // Same labeled pattern as above, applied to the opened flag.
                label83:
                {
                    Object this$opened = this.getOpened();
                    Object other$opened = other.getOpened();
                    if (this$opened == null) {
                        if (other$opened == null) {
                            break label83;
                        }
                    } else if (this$opened.equals(other$opened)) {
                        break label83;
                    }

                    return false;
                }

                Object this$haveDoctor = this.getHaveDoctor();
                Object other$haveDoctor = other.getHaveDoctor();
                if (this$haveDoctor == null) {
                    if (other$haveDoctor != null) {
                        return false;
                    }
                } else if (!this$haveDoctor.equals(other$haveDoctor)) {
                    return false;
                }

                Object this$isRecommend = this.getIsRecommend();
                Object other$isRecommend = other.getIsRecommend();
                if (this$isRecommend == null) {
                    if (other$isRecommend != null) {
                        return false;
                    }
                } else if (!this$isRecommend.equals(other$isRecommend)) {
                    return false;
                }

                // Reached only when the base-class state and all twelve own fields match.
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Starting from super.hashCode keeps the base-class state in the hash, matching equals.
        // Each of the twelve fields then folds in as result*59 plus its hash, with 43 for null.
        // For example, a null orgCode turns a base hash h into h*59+43. int overflow wraps
        // silently, which does not break the hash contract.
        int result = super.hashCode();
        Object $orgCode = this.getOrgCode();
        result = result * 59 + ($orgCode == null ? 43 : $orgCode.hashCode());
        Object $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        Object $intro = this.getIntro();
        result = result * 59 + ($intro == null ? 43 : $intro.hashCode());
        Object $price = this.getPrice();
        result = result * 59 + ($price == null ? 43 : $price.hashCode());
        Object $activityPrice = this.getActivityPrice();
        result = result * 59 + ($activityPrice == null ? 43 : $activityPrice.hashCode());
        Object $useActivityPrice = this.getUseActivityPrice();
        result = result * 59 + ($useActivityPrice == null ? 43 : $useActivityPrice.hashCode());
        Object $departmentId = this.getDepartmentId();
        result = result * 59 + ($departmentId == null ? 43 : $departmentId.hashCode());
        Object $departmentName = this.getDepartmentName();
        result = result * 59 + ($departmentName == null ? 43 : $departmentName.hashCode());
        Object $coverImage = this.getCoverImage();
        result = result * 59 + ($coverImage == null ? 43 : $coverImage.hashCode());
        Object $opened = this.getOpened();
        result = result * 59 + ($opened == null ? 43 : $opened.hashCode());
        Object $haveDoctor = this.getHaveDoctor();
        result = result * 59 + ($haveDoctor == null ? 43 : $haveDoctor.hashCode());
        Object $isRecommend = this.getIsRecommend();
        result = result * 59 + ($isRecommend == null ? 43 : $isRecommend.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the twelve own fields in declaration order. BaseEntity's state is not included,
        // and null fields print as null.
        return "DoctorCombination(orgCode=" + this.getOrgCode() +
                ", name=" + this.getName() +
                ", intro=" + this.getIntro() +
                ", price=" + this.getPrice() +
                ", activityPrice=" + this.getActivityPrice() +
                ", useActivityPrice=" + this.getUseActivityPrice() +
                ", departmentId=" + this.getDepartmentId() +
                ", departmentName=" + this.getDepartmentName() +
                ", coverImage=" + this.getCoverImage() +
                ", opened=" + this.getOpened() +
                ", haveDoctor=" + this.getHaveDoctor() +
                ", isRecommend=" + this.getIsRecommend() +
                ")";
    }
}
