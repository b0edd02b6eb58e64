/*
 * Holds one newspaper entry: its country, optional US state, name, mobile and non-mobile URLs,
 * mobilizer flag, an id and an optional org id. It is Serializable, which lets the custom tab code
 * pack it into intent extras, and equals and hashCode compare field values so separate copies of
 * the same entry match.
 */
package se.welriro.data;

import java.io.Serializable;

public class Newspaper implements Serializable {
	/**
	 * A fixed value, so serialized copies keep reading back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2323492733670882720L;
	private String country;
	private long id;
	private String mobilizer;
	private String name;
	private Long orgId;
	private String url;
	private String urlNonMobile;
	private String usState;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a Newspaper.
		if (Newspaper.class != obj.getClass()) {
			return false;
		}
		// orgId is neither compared here nor hashed in hashCode, so two entries that differ only
		// in orgId count as equal, and the two methods stay consistent.
		Newspaper other = (Newspaper) obj;
		if (country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!country.equals(other.country)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (mobilizer == null) {
			if (other.mobilizer != null) {
				return false;
			}
		} else if (!mobilizer.equals(other.mobilizer)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		if (urlNonMobile == null) {
			if (other.urlNonMobile != null) {
				return false;
			}
		} else if (!urlNonMobile.equals(other.urlNonMobile)) {
			return false;
		}
		if (usState == null) {
			if (other.usState != null) {
				return false;
			}
		} else if (!usState.equals(other.usState)) {
			return false;
		}
		return true;
	}

	public String getCountry() {
		return country;
	}

	public long getId() {
		return id;
	}

	public String getMobilizer() {
		return mobilizer;
	}

	public String getName() {
		return name;
	}

	public Long getOrgId() {
		return orgId;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlNonMobile() {
		return urlNonMobile;
	}
	
	public String getUsState() {
		return usState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		// Folds the 64-bit id into an int by XORing its high and low halves; for example, id 5
		// contributes 5.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((mobilizer == null) ? 0 : mobilizer.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result
				+ ((urlNonMobile == null) ? 0 : urlNonMobile.hashCode());
		result = prime * result
				+ ((usState == null) ? 0 : usState.hashCode());
		return result;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMobilizer(String mobilizer) {
		this.mobilizer = mobilizer;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlNonMobile(String urlNonMobile) {
		this.urlNonMobile = urlNonMobile;
	}

	public void setUsState(String usState) {
		this.usState = usState;
	}

}
